/*
 * Holds one user's profile and presence flags, copied field by field from a CHAOUser model.
 */
package net.syriren.galachaosdk;

import net.syriren.galachaosdk.model.CHAOUser;

class CHAOSDKUser {
	public String sequenceID;
	public String nickname;
	public String thumbnailURL;
	public String bio;
	boolean isOnline;
	boolean isBlocked;
	boolean isTentative;
	
	/**
	 * Builds and returns a new instance, leaving the receiver's own fields unchanged; a null user
	 * throws NullPointerException at the first field read.
	 */
	public CHAOSDKUser initWithCHAOUser(CHAOUser user){
  	  CHAOSDKUser cuser = new CHAOSDKUser();
  	  cuser.sequenceID = user.sequenceID;
  	  cuser.nickname = user.nickname;
  	  cuser.thumbnailURL = user.thumbnailURL;
  	  cuser.bio = user.bio;
  	  cuser.isOnline = user.isOnline;
  	  cuser.isBlocked = user.isBlocked;
  	  cuser.isTentative = user.isTentative;
  	  
  	  return cuser;
	}
}
