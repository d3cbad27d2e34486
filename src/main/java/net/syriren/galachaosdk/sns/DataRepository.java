/*
 * Process-wide holder that keeps social login tokens in app preferences through Util. getInstance
 * creates the shared instance lazily and replaces the stored Context on every call. Every token
 * getter and setter uses whichever Context was passed last. The instance holds no token fields, so
 * dropping or replacing it leaves saved tokens in place.
 */
package net.syriren.galachaosdk.sns;

import android.content.Context;

import java.io.Serializable;

import net.syriren.galachaosdk.util.Util;

public class DataRepository implements Serializable
{
    private static final long serialVersionUID = 1L;

    private static DataRepository dataRepository = null;

    private static Context dataContext;
    public static DataRepository getInstance(Context context)
    {
        if(dataRepository == null)
        {
            dataRepository = new DataRepository();
        }
        dataContext = context;
        return dataRepository;
    }

    /**
     * Only clears the static reference; the next getInstance builds a fresh instance, and stored
     * tokens remain.
     */
    public void removeData() {
        dataRepository=null;
    }

    /**
     * Writes empty strings rather than removing keys; the getters also return an empty string for
     * a missing key, so both states read the same.
     */
    public void loginInfoClear()
	{
		setFacebookAccessToken("");
		setTwitterToken("");
		setTwitterTokenSceret("");
	}

    public static DataRepository getDataRepository()
    {
        return dataRepository;
    }

    public static void setDataRepository(DataRepository dataRepository)
    {
        DataRepository.dataRepository = dataRepository;
    }



    
    // //////////////// facebook
    public String getFacebookAccessToken()
    {
        return Util.getAppPreferencesString(dataContext, "FacebookAccessToken","");
    }
    public void setFacebookAccessToken(String facebookAccessToken)
    {
        Util.setAppPreferences(dataContext, "FacebookAccessToken", facebookAccessToken);
    }
    
    // //////////////// twitter
    public String getTwitterToken()
    {
        return Util.getAppPreferencesString(dataContext, "TwitterToken", "");
    }
    public void setTwitterToken(String twitterToken)
    {
        Util.setAppPreferences(dataContext, "TwitterToken", twitterToken);
    }
    public String getTwitterTokenSceret()
    {
        return Util.getAppPreferencesString(dataContext, "TwitterTokenSceret", "");
    }
    public void setTwitterTokenSceret(String twitterTokenSceret)
    {
        Util.setAppPreferences(dataContext, "TwitterTokenSceret", twitterTokenSceret);
    }
}
