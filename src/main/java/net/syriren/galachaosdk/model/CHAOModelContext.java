/*
 * Holds the client-side social state of one login: the logged-in user, the friend list, pending
 * friend requests, the members of the current session, and a recent-message history persisted
 * through CHAOUserDefaults. Server responses and stream events feed the update methods, which
 * replace or change these lists. The query methods then classify users by scanning a merged list,
 * built by allUsersSet, that keeps one entry per sequenceID. Relationship checks compare object
 * references against loginUser and friendUsers, so the update methods keep existing instances
 * where they can. handleLogout drops the user lists, while the history and Facebook settings
 * survive it.
 */
package net.syriren.galachaosdk.model;

import android.content.Context;

import java.util.ArrayList;

import net.syriren.galachaosdk.network.CHAOStreamEventCHAO;
import net.syriren.galachaosdk.network.CHAOStreamEventFriendOnline;
import net.syriren.galachaosdk.network.CHAOStreamEventSessionUpdate;
import net.syriren.galachaosdk.util.JSONParser;

import org.json.JSONArray;
import org.json.JSONObject;

public class CHAOModelContext {

    /**
     * Relationship codes returned by the lookup methods. AnyFriend (3) is never assigned to a
     * user; it is only a query value that matches both Friend (5) and TentativeFriend (4).
     */
    public static final int CHAOUserRelationshipUnknown = 0;
    public static final int CHAOUserRelationshipSelf = 1;
    public static final int CHAOUserRelationshipBlocked = 2;
    public static final int CHAOUserRelationshipAnyFriend = 3;
    public static final int CHAOUserRelationshipTentativeFriend = 4;
    public static final int CHAOUserRelationshipFriend = 5;
    public static final int CHAOUserRelationshipOthers = 6;

    /**
     * Replaced only while null; after that, updateLoginUserWithUser copies new values into the
     * same instance so identity checks against it keep working.
     */
    public CHAOUser loginUser;
    /**
     * Each user list stays null until its first update and is set back to null by handleLogout;
     * the query methods go through allUsersSet, which skips null lists.
     */
    public ArrayList<CHAOUser> friendUsers;
    public ArrayList<CHAOUser> pendingFriendRequests;
    public String currentSessionID;
    /**
     * Never holds the login user, because both session update methods filter it out by sequenceID.
     */
    public ArrayList<CHAOUser> usersInCurrentSession;

    public ArrayList<String> defaultMessageTexts;
    public ArrayList<ArrayList<String>> customMessageTextLists;
    /**
     * Persisted source of the history, newest first and capped at 30 entries by
     * addMessageToHistory; historyMessageTexts is only a snapshot copied from it.
     */
    public ArrayList<String> historyMessageTextsBuffer;
    public ArrayList<String> historyMessageTexts;

    public CHAOMessageTemplate defaultShareMessageTemplate;

    public String facebookAppID;
    public String facebookPageID;
    public String facebookPageName;

    private Context context;

    /**
     * Loads the stored history at once, so the Context passed in must already be usable for
     * CHAOUserDefaults.
     */
    public CHAOModelContext(Context c) {
        this.context = c;

        defaultShareMessageTemplate = new CHAOMessageTemplate().initWithText("Ciao!", null, "#wechao", null, null);

        historyMessageTextsBuffer = CHAOUserDefaults.historyMessageTexts(this.context);
    }

    /**
     * Returns a shallow clone so callers can iterate while addMessageToHistory reorders the
     * buffer; the clone is also kept in the field, replacing the previous snapshot.
     */
    public ArrayList<String> historyMessageTexts() {
        this.historyMessageTexts = (ArrayList<String>)historyMessageTextsBuffer.clone();
        return this.historyMessageTexts;
    }

    /**
     * A null user yields Others (6) rather than Unknown.
     */
    public int relationshipBetweenUser (CHAOUser aUser) {
        int result = CHAOUserRelationshipOthers;

        if (aUser != null) {
            result = relationshipBetweenUserForSequenceID(aUser.sequenceID);
        }

        return result;
    }

    /**
     * Walks the merged list in the order login, friends, pending, session and stops at the first
     * sequenceID match. The branch order gives the precedence Self > Blocked > Tentative > Friend
     * > Others, so a blocked friend reports Blocked (2). An ID that is not held anywhere also
     * yields Others (6).
     */
    public int relationshipBetweenUserForSequenceID (String sequenceID) {
        int result = CHAOUserRelationshipOthers;

        ArrayList<CHAOUser> userSet = allUsersSet();
        boolean stop = false;
        for (int i=0;i<userSet.size();i++) {
            CHAOUser aUser = userSet.get(i);
            if (stop == true) {
                break;
            }
            int relationship = CHAOUserRelationshipUnknown;
            if (this.loginUser == aUser) {
                relationship = CHAOUserRelationshipSelf;
            } else if (aUser.isBlocked == true) {
                relationship = CHAOUserRelationshipBlocked;
            } else if (aUser.isTentative == true) {
                relationship = CHAOUserRelationshipTentativeFriend;
            } else if ( (this.friendUsers != null) && (this.friendUsers.contains(aUser) == true) ) {
                relationship = CHAOUserRelationshipFriend;
            } else {
                relationship = CHAOUserRelationshipOthers;
            }
            if (aUser.sequenceID.equals(sequenceID) == true) {
                result = relationship;
                stop = true;
            }
        }
        return result;
    }

    /**
     * Collects every held user whose computed relationship equals the requested code. Example:
     * with relationship 3 (AnyFriend), a tentative user (4) and a confirmed friend (5) are both
     * returned, while Self and Blocked users are not.
     */
    public ArrayList<CHAOUser> usersWithRelationship (int relationship) {
        ArrayList result = new ArrayList<CHAOUser>();

        ArrayList<CHAOUser> userSet = allUsersSet();
        boolean stop = false;
        for (int i=0;i<userSet.size();i++) {
            CHAOUser aUser = userSet.get(i);
            if (stop == true) {
                break;
            }
            int currentRelationship = CHAOUserRelationshipUnknown;
            if (this.loginUser == aUser) {
                currentRelationship = CHAOUserRelationshipSelf;
            } else if (aUser.isBlocked == true) {
                currentRelationship = CHAOUserRelationshipBlocked;
            } else if (aUser.isTentative == true) {
                currentRelationship = CHAOUserRelationshipTentativeFriend;
            } else if ( (this.friendUsers != null) && (this.friendUsers.contains(aUser) == true) ) {
                currentRelationship = CHAOUserRelationshipFriend;
            } else {
                currentRelationship = CHAOUserRelationshipOthers;
            }

            boolean contains = false;
            if ( (relationship == CHAOUserRelationshipAnyFriend) && ((currentRelationship == CHAOUserRelationshipFriend) || (currentRelationship == CHAOUserRelationshipTentativeFriend)) ) {
                contains = true;
            } else if (relationship == currentRelationship) {
                contains = true;
            }
            if (contains == true) {
                result.add(aUser);
            }
        }

        return result;
    }

    /**
     * Same classification as the one-argument form, then keeps only users whose isOnline equals
     * the flag, so online=false lists the offline ones.
     */
    public ArrayList<CHAOUser> usersWithRelationship (int relationship, boolean online) {
        ArrayList result = new ArrayList<CHAOUser>();

        ArrayList<CHAOUser> userSet = allUsersSet();
        boolean stop = false;
        for (int i=0;i<userSet.size();i++) {
            CHAOUser aUser = userSet.get(i);
            if (stop == true) {
                break;
            }
            int currentRelationship = CHAOUserRelationshipUnknown;
            if (this.loginUser == aUser) {
                currentRelationship = CHAOUserRelationshipSelf;
            } else if (aUser.isBlocked == true) {
                currentRelationship = CHAOUserRelationshipBlocked;
            } else if (aUser.isTentative == true) {
                currentRelationship = CHAOUserRelationshipTentativeFriend;
            } else if ( (this.friendUsers != null) && (this.friendUsers.contains(aUser) == true) ) {
                currentRelationship = CHAOUserRelationshipFriend;
            } else {
                currentRelationship = CHAOUserRelationshipOthers;
            }

            boolean contains = false;
            if ( (relationship == CHAOUserRelationshipAnyFriend) && ((currentRelationship == CHAOUserRelationshipFriend) || (currentRelationship == CHAOUserRelationshipTentativeFriend)) ) {
                contains = true;
            } else if (relationship == currentRelationship) {
                contains = true;
            }
            if (contains == true) {
                if (aUser.isOnline == online) {
                    result.add(aUser);
                }
            }
        }

        return result;
    }

    /**
     * Returns the first user with the given sequenceID from the merged list regardless of
     * relationship, or null. Because the login user and friends are merged first, their instances
     * win over pending or session copies with the same ID.
     */
    public CHAOUser userForSequenceID (String sequenceID) {
        CHAOUser result = null;

        ArrayList<CHAOUser> userSet = allUsersSet();
        boolean stop = false;
        for (int i=0;i<userSet.size();i++) {
            CHAOUser aUser = userSet.get(i);
            if (stop == true) {
                break;
            }
            if (this.loginUser == aUser) {
            } else if (aUser.isBlocked == true) {
            } else if (aUser.isTentative == true) {
            } else if ( (this.friendUsers != null) && (this.friendUsers.contains(aUser) == true) ) {
            } else {
            }
            if (aUser.sequenceID.equals(sequenceID) == true) {
                result = aUser;
                stop = true;
            }
        }

        return result;
    }

    /**
     * Returns the user only when both the sequenceID and the requested relationship match. A held
     * user with another relationship gives null, since the merged list has one entry per ID.
     */
    public CHAOUser userWithRelationship (int relationship, String sequenceID) {
        CHAOUser result = null;

        ArrayList<CHAOUser> userSet = allUsersSet();
        boolean stop = false;
        for (int i=0;i<userSet.size();i++) {
            CHAOUser aUser = userSet.get(i);
            if (stop == true) {
                break;
            }
            int currentRelationship = CHAOUserRelationshipUnknown;

            if (this.loginUser == aUser) {
                currentRelationship = CHAOUserRelationshipSelf;
            } else if (aUser.isBlocked == true) {
                currentRelationship = CHAOUserRelationshipBlocked;
            } else if (aUser.isTentative == true) {
                currentRelationship = CHAOUserRelationshipTentativeFriend;
            } else if ( (this.friendUsers != null) && (this.friendUsers.contains(aUser) == true) ) {
                currentRelationship = CHAOUserRelationshipFriend;
            } else {
                currentRelationship = CHAOUserRelationshipOthers;
            }

            boolean contains = false;
            if ( (relationship == CHAOUserRelationshipAnyFriend) && ((currentRelationship == CHAOUserRelationshipFriend) || (currentRelationship == CHAOUserRelationshipTentativeFriend)) ) {
                contains = true;
            } else if (relationship == currentRelationship) {
                contains = true;
            }
            if (contains == true) {
                if (aUser.sequenceID.equals(sequenceID) == true) {
                    result = aUser;
                    stop = true;
                }
            }
        }

        return result;
    }

    /**
     * Adds the online-state filter on top of the relationship and sequenceID checks; a matching
     * friend in the other online state gives null.
     */
    public CHAOUser userWithRelationship (int relationship, boolean online, String sequenceID) {
        CHAOUser result = null;

        ArrayList<CHAOUser> userSet = allUsersSet();
        boolean stop = false;
        for (int i=0;i<userSet.size();i++) {
            CHAOUser aUser = userSet.get(i);
            if (stop == true) {
                break;
            }
            int currentRelationship = CHAOUserRelationshipUnknown;
            if (this.loginUser == aUser) {
                currentRelationship = CHAOUserRelationshipSelf;
            } else if (aUser.isBlocked == true) {
                currentRelationship = CHAOUserRelationshipBlocked;
            } else if (aUser.isTentative == true) {
                currentRelationship = CHAOUserRelationshipTentativeFriend;
            } else if ( (this.friendUsers != null) && (this.friendUsers.contains(aUser) == true) ) {
                currentRelationship = CHAOUserRelationshipFriend;
            } else {
                currentRelationship = CHAOUserRelationshipOthers;
            }

            boolean contains = false;
            if ( (relationship == CHAOUserRelationshipAnyFriend) && ((currentRelationship == CHAOUserRelationshipFriend) || (currentRelationship == CHAOUserRelationshipTentativeFriend)) ) {
                contains = true;
            } else if (relationship == currentRelationship) {
                contains = true;
            }
            if (contains == true) {
                if (aUser.isOnline == online) {
                    if (aUser.sequenceID.equals(sequenceID) == true) {
                        result = aUser;
                        stop = true;
                    }
                }
            }
        }

        return result;
    }

    /**
     * Membership is by reference, so a freshly parsed user with the same sequenceID as a pending
     * request is not recognized.
     */
    public boolean isPendingFriendRequestUser (CHAOUser aUser) {
        boolean result = false;

        if ( (aUser != null) && (this.pendingFriendRequests != null) && (this.pendingFriendRequests.contains(aUser) == true) ) {
            result = true;
        }

        return result;
    }

    /**
     * Limited to confirmed or tentative friends; a blocked friend is classified Blocked first and
     * so is not found. It serves as the fallback sender lookup in messageWithEvent.
     */
    private CHAOUser friendUserForSequenceID (String sequenceID) {
        CHAOUser result = null;

        ArrayList<CHAOUser> userSet = allUsersSet();
        boolean stop = false;
        for (int i=0; i<userSet.size();i++) {
            CHAOUser aUser = userSet.get(i);
            if (stop == true) {
                break;
            }
            int currentRelationship = CHAOUserRelationshipUnknown;
            if (this.loginUser == aUser) {
                currentRelationship = CHAOUserRelationshipSelf;
            } else if (aUser.isBlocked == true) {
                currentRelationship = CHAOUserRelationshipBlocked;
            } else if (aUser.isTentative == true) {
                currentRelationship = CHAOUserRelationshipTentativeFriend;
            } else if ( (this.friendUsers != null) && (this.friendUsers.contains(aUser) == true) ) {
                currentRelationship = CHAOUserRelationshipFriend;
            } else {
                currentRelationship = CHAOUserRelationshipOthers;
            }

            boolean contains = false;
            if ((currentRelationship == CHAOUserRelationshipFriend) || (currentRelationship == CHAOUserRelationshipTentativeFriend)) {
                contains = true;
            }
            if (contains == true) {
                if (aUser.sequenceID.equals(sequenceID) == true) {
                    result = aUser;
                    stop = true;
                }
            }
        }
        return result;
    }

    /**
     * Searches only usersInCurrentSession, not the merged list, so the instance returned is the
     * session copy.
     */
    private CHAOUser userInCurrentSessionForSequenceID (String sequenceID) {
        CHAOUser result = null;

        if (this.usersInCurrentSession != null) {
            for (int i=0; i<usersInCurrentSession.size(); i++) {
                CHAOUser aUser = usersInCurrentSession.get(i);
                if (aUser.sequenceID.equals(sequenceID) == true) {
                    result = aUser;
                    break;
                }
            }
        }

        return result;
    }

    public CHAOMessage messageWithEvent (CHAOStreamEventCHAO chaoEvent) {
        CHAOMessage result = null;

        // destination 3 for a sender in the current session, 4 for a friend
        int destination = 3;
        // Session members are tried first, so a friend who is also in the session gets destination
        // 3.
        CHAOUser sender = userInCurrentSessionForSequenceID(chaoEvent.sequenceID);
        if (sender == null) {
            destination = 4;
            sender = friendUserForSequenceID(chaoEvent.sequenceID);
        }

        // No message is built when the sender is neither in the session nor a friend, or when
        // nobody is logged in; callers then get null.
        if ( (sender != null) && (this.loginUser != null) ) {
            CHAOMessage message = new CHAOMessage();
            // receivers holds only the login user, since an incoming event is addressed to it.
            ArrayList<CHAOUser> receivers = new ArrayList<>();
            receivers.add(this.loginUser);

            message.initWithSender(sender, receivers, destination, chaoEvent.messageText);
            result = message;
        }

        return result;
    }

    /**
     * initWithObject yields null when the response lacks required fields, and that result goes
     * straight to updateLoginUserWithUser.
     */
    public void updateLoginUserWithResponseObject (JSONObject responseObject) {
        CHAOUser aUser = new CHAOUser().initWithObject(responseObject);
        updateLoginUserWithUser(aUser);
    }

    /**
     * Copying into the existing instance instead of replacing it keeps the reference checks
     * (loginUser == aUser) valid for any list or caller already holding that object.
     */
    public void updateLoginUserWithUser (CHAOUser aUser) {
        if (this.loginUser == null) {
            this.loginUser = aUser;
        } else {
            this.loginUser.setValuesWithUser(aUser);
        }
    }

    /**
     * Rebuilds the friend list from the "friends" array and drops entries that fail CHAOUser
     * validation; a missing array gives an empty list, not null. The old friend instances are
     * discarded, so objects obtained earlier no longer match by identity.
     */
    public void updateFriendUsersWithResponseObject (JSONObject responseObject) {
        ArrayList<CHAOUser> newFriendUsers = new ArrayList<>();

        JSONArray friends = JSONParser.getJSONArray(responseObject, "friends");
        if (friends != null) {
            for (int i=0; i<friends.length(); i++) {
                JSONObject aFriend = JSONParser.getJSONObject(friends, i);
                CHAOUser aUser = new CHAOUser().initWithObject(aFriend);
                if (aUser != null) {
                    newFriendUsers.add(aUser);
                }
            }
        }

        this.friendUsers = newFriendUsers;
    }

    public void updateFriendUsersWithEvent (CHAOStreamEventFriendOnline friendOnlineEvent) {
        updateFriendUsersWithEvent(friendOnlineEvent, null);
    }

    /**
     * Sets isOnline on the first friend whose sequenceID matches. It then hands that instance to
     * the listener, or null when no friend matched, before returning.
     */
    public void updateFriendUsersWithEvent (CHAOStreamEventFriendOnline friendOnlineEvent, UpdateFriendUsersListener listener) {
        CHAOUser updatedUser = null;

        if (this.friendUsers != null)  {
            for (int i=0; i<this.friendUsers.size();i++) {
                CHAOUser aUser = this.friendUsers.get(i);
                if (friendOnlineEvent.sequenceID.equals(aUser.sequenceID) == true) {
                    aUser.isOnline = friendOnlineEvent.isOnline;
                    updatedUser = aUser;
                    break;
                }
            }
        }

        if (listener != null) {
            listener.onComplete(updatedUser);
        }
    }

    /**
     * Copies aUser's values into the held instance with that sequenceID. allUsersSet keeps only
     * the first instance per ID, so copies of the same person in later lists are not touched here.
     */
    public void updateAllUsersWithUser (CHAOUser aUser) {
        ArrayList< CHAOUser> userSet = allUsersSet();

        for (int i=0;i<userSet.size();i++) {
            CHAOUser anotherUser = userSet.get(i);
            if (anotherUser.sequenceID.equals(aUser.sequenceID) == true) {
                anotherUser.setValuesWithUser(aUser);
            }
        }
    }

    /**
     * Same rebuild pattern as the friend list, reading the "requests" array.
     */
    public void updatePendingFriendRequestsWithResponseObject (JSONObject responseObject) {
        ArrayList<CHAOUser> newPendingFriendRequests = new ArrayList<>();

        JSONArray requests = JSONParser.getJSONArray(responseObject, "requests");
        if (requests != null) {
            for (int i=0; i<requests.length(); i++) {
                JSONObject aRequest = JSONParser.getJSONObject(requests, i);
                CHAOUser aUser = new CHAOUser().initWithObject(aRequest);
                if (aUser != null) {
                    newPendingFriendRequests.add(aUser);
                }
            }
        }

        this.pendingFriendRequests = newPendingFriendRequests;
    }

    /**
     * Rebuilds the session list from "people", skipping invalid entries and the login user. It
     * needs loginUser to be set, because its sequenceID is read for each entry.
     */
    public void updateUsersInCurrentSessionWithResponseObject (JSONObject responseObject) {
        ArrayList<CHAOUser> newUsersInCurrentSession = new ArrayList<>();

        JSONArray people = JSONParser.getJSONArray(responseObject, "people");
        if (people != null) {
            for (int i=0; i<people.length(); i++) {
                JSONObject someone = JSONParser.getJSONObject(people, i);
                CHAOUser aUser = new CHAOUser().initWithObject(someone);
                if ( (aUser != null) && (aUser.sequenceID.equals(this.loginUser.sequenceID) == false) ) {
                    newUsersInCurrentSession.add(aUser);
                }
            }
        }

        this.usersInCurrentSession = newUsersInCurrentSession;
    }

    public void updateUsersInCurrentSessionWithEvent (CHAOStreamEventSessionUpdate sessionUpdateEvent) {
        updateUsersInCurrentSessionWithEvent(sessionUpdateEvent, null);
    }

    /**
     * Replaces the session list with the event's users minus the login user. Only when a listener
     * is given does it diff the old list against the new one by sequenceID. Example: old [A, B]
     * and new [B, C] report joined [C] and left [A]. The previous list object is trimmed in place
     * to form the left set; the context no longer refers to it by then.
     */
    public void updateUsersInCurrentSessionWithEvent (CHAOStreamEventSessionUpdate sessionUpdateEvent, UpdateUsersInCurrentSessionListener listener) {
        ArrayList<CHAOUser> newUsersInCurrentSession = new ArrayList<>();

        if ( (sessionUpdateEvent != null) && (sessionUpdateEvent.users != null) ) {
            for (int i=0; i<sessionUpdateEvent.users.size();i++) {
                CHAOUser someone = (CHAOUser) sessionUpdateEvent.users.get(i);
                if (someone.sequenceID.equals(this.loginUser.sequenceID) == false) {
                    newUsersInCurrentSession.add(someone);
                }
            }
        }

        ArrayList<CHAOUser> oldUsersInCurrentSession = this.usersInCurrentSession;
        // A null previous list is treated as empty, so on the first event every member is reported
        // as joined.
        if (oldUsersInCurrentSession == null) {
            oldUsersInCurrentSession = new ArrayList<>();
        }

        this.usersInCurrentSession = newUsersInCurrentSession;

        if (listener != null) {
            // joined users: in the new list but not in the old one
            ArrayList<CHAOUser> newUsers = new ArrayList<>(newUsersInCurrentSession);
            for (int i=0; i<oldUsersInCurrentSession.size(); i++) {
                CHAOUser aUser = oldUsersInCurrentSession.get(i);
                int index = IndexContain(newUsers, aUser);
                if (index >= 0) {
                    newUsers.remove(index);
                }
            }

            // left users: in the old list but not in the new one
            ArrayList<CHAOUser> oldUsers = oldUsersInCurrentSession;
            for (int i=0; i<newUsersInCurrentSession.size(); i++) {
                CHAOUser aUser = newUsersInCurrentSession.get(i);
                int index = IndexContain(oldUsers, aUser);
                if (index >= 0) {
                    oldUsers.remove(index);
                }
            }
            listener.onComplete ( newUsers,  oldUsers);
        }
    }

    /**
     * The request is removed before the lookup, so the lookup by sequenceID finds a friendUsers or
     * session copy rather than the pending entry. Accepting appends the user to friendUsers unless
     * a friend or tentative friend with that sequenceID is already held; in that case its values
     * are refreshed.
     * pendingFriendRequests must be non-null here.
     */
    public void respondToFriendRequestOfUser (CHAOUser aUser, boolean accept) {
        this.pendingFriendRequests.remove(aUser);
        if (accept == true) {
            int relationship = relationshipBetweenUser(aUser);
            if (relationship == CHAOUserRelationshipFriend || relationship == CHAOUserRelationshipTentativeFriend) {
                // Cleared before the copy so that updateAllUsersWithUser spreads the confirmed
                // state onto the held instance with this sequenceID.
                aUser.isTentative = false;
                updateAllUsersWithUser(aUser);
            } else {
                // Requires friendUsers to be non-null; the accepted instance itself becomes the
                // friend entry.
                this.friendUsers.add(aUser);
            }
        }
    }

    /**
     * Clears only login-dependent state; the history buffer, the default share template and the
     * Facebook fields are kept for the next login.
     */
    public void handleLogout() {
        this.loginUser = null;
        this.friendUsers = null;
        this.pendingFriendRequests = null;
        this.currentSessionID = null;
        this.usersInCurrentSession = null;
    }

    /**
     * Moves the text to the front, first removing an equal earlier entry so that re-sending a text
     * does not duplicate it, then drops the oldest entry when the size exceeds 30. Example: a full
     * buffer of 30 plus a new text reaches 31 and loses its last item, while re-adding an existing
     * text keeps the size at 30. Every change is written through to CHAOUserDefaults.
     */
    public void addMessageToHistory (CHAOMessage aMessage) {
        String messageText = aMessage.text;
        this.historyMessageTextsBuffer.remove(messageText);
        this.historyMessageTextsBuffer.add(0, messageText);
        if (this.historyMessageTextsBuffer.size()>30) {
            this.historyMessageTextsBuffer.remove(this.historyMessageTextsBuffer.size()-1);
        }

        CHAOUserDefaults.storeHistoryMessageTexts(this.context , this.historyMessageTextsBuffer);
    }

    /**
     * Clears the in-memory buffer and the stored copy; a snapshot returned earlier by
     * historyMessageTexts keeps its contents.
     */
    public void clearHistoryMessages() {
        this.historyMessageTextsBuffer.clear();
        CHAOUserDefaults.removeHistoryMessageTexts(this.context);
    }

    /**
     * True only when all three Facebook values are non-null and non-empty.
     */
    public boolean isFaceBookPageAvailable() {
        boolean result = false;
        if ((this.facebookAppID != null && this.facebookAppID.length() > 0)
                && (this.facebookPageID != null && this.facebookPageID.length() > 0)
                && (this.facebookPageName != null && this.facebookPageName.length() > 0) ) {
            result = true;
        }
        return result;
    }

    /**
     * Merges all held users into one list in the order login, friends, pending requests, session
     * members, skipping any whose sequenceID is already present. The first instance seen per ID
     * therefore stands for that user in every query. A new list is built on each call, and the
     * duplicate check makes the cost grow with the square of the user count.
     */
    private ArrayList<CHAOUser> allUsersSet() {
        ArrayList<CHAOUser> allUsers = new ArrayList<>();

        if (this.loginUser != null) {
            allUsers.add(this.loginUser);
        }
        if (this.friendUsers != null) {
            for (int i=0; i<this.friendUsers.size();i++) {
                CHAOUser friendUser = this.friendUsers.get(i);
                if (IsContain(allUsers,friendUser) == false) {
                    allUsers.add(friendUser);
                }
            }
        }
        if (this.pendingFriendRequests != null) {
            for (int i=0; i<this.pendingFriendRequests.size();i++) {
                CHAOUser friendUser = this.pendingFriendRequests.get(i);
                if (IsContain(allUsers,friendUser) == false) {
                    allUsers.add(friendUser);
                }
            }
        }
        if (this.usersInCurrentSession != null) {
            for (int i=0; i<this.usersInCurrentSession.size(); i++) {
                CHAOUser sessionUser = this.usersInCurrentSession.get(i);
                if (IsContain(allUsers,sessionUser) == false) {
                    allUsers.add(sessionUser);
                }
            }
        }

        return allUsers;
    }

    /**
     * Matches by sequenceID rather than identity, unlike the contains calls on friendUsers and
     * pendingFriendRequests.
     */
    private boolean IsContain(ArrayList<CHAOUser> v, CHAOUser u) {
        boolean result = false;
        if (v != null)  {
            for (int i=0; i<v.size();i++) {
                CHAOUser tempValue = v.get(i);
                if (tempValue.sequenceID.equals(u.sequenceID) == true) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Index form of IsContain: the position of the first entry with u's sequenceID, or -1.
     */
    private int IndexContain(ArrayList<CHAOUser> v, CHAOUser u) {
        int result = -1;
        if (v != null)  {
            for (int i=0; i<v.size();i++) {
                CHAOUser tempValue = v.get(i);
                if (tempValue.sequenceID.equals(u.sequenceID) == true) {
                    result = i;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Called synchronously from updateFriendUsersWithEvent with the updated friend, or null.
     */
    public interface UpdateFriendUsersListener {
        public void onComplete(CHAOUser someone);
    }

    /**
     * Receives the users who joined and the users who left, both compared by sequenceID; either
     * list may be empty.
     */
    public interface UpdateUsersInCurrentSessionListener {
        public void onComplete(ArrayList<CHAOUser> userFasHasJoined, ArrayList<CHAOUser> userFasHasLeft );
    }

}
