/*
 * Wraps the Facebook SDK for the game. onCreate initializes the SDK and registers a login callback
 * and an access-token tracker; whenever a usable token appears, getSelf fetches the user's id and
 * name through the Graph API. Every Graph request is started on the activity's UI thread by
 * makeGraphRequest. A successful profile load is cached in the "fbFriends" preferences, triggers a
 * picture download on a worker thread and notifies game code through MainActivity. onCreate must
 * run before login, onActivityResult, Graph requests or sharing, because it sets the static
 * activity and the callback manager those paths use.
 */
package com.galsatix.sudoku;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.DefaultAudience;
import com.facebook.login.LoginBehavior;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.onecmobile.sudoku.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import org.json.JSONObject;

public class FacebookHelper {

    /**
     * Log tag shared by every message this class writes.
     */
    public static String TAG = "cocos_main";

    class UserData
    {
        public String ID = "";
        public String Name = "";
        public boolean imageLoaded;
        public long imageSaveTime = 0;
    }


    /**
     * The host activity must forward its results here so the login result reaches the callback
     * registered in onCreate. callbackManager is null until onCreate has run.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    AccessTokenTracker accessTokenTracker;

    private CallbackManager callbackManager;


    public void onCreate(Activity activity) {

        try {
            PackageInfo info = activity.getPackageManager().getPackageInfo(activity.getPackageName(), PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest messageDigest = MessageDigest.getInstance("SHA");
                messageDigest.update(signature.toByteArray());
            }
        } catch (PackageManager.NameNotFoundException e) {
        } catch (NoSuchAlgorithmException e) {
        }

        // Stored before the SDK is set up because the tracker and the getSelf call below may start
        // requests that run through _activity.
        _activity = activity;
        // The SDK is initialized before the app id is set and before the callback manager is
        // created, since both rely on an initialized SDK.
        FacebookSdk.sdkInitialize(activity.getApplicationContext());
        FacebookSdk.setIsDebugEnabled(true);
        FacebookSdk.setApplicationId(activity.getResources().getString(R.string.facebook_app_id));
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        Log.i(TAG, "FacebookCallback onSuccess: " + loginResult);
                        // Making the new token current lets the tracker below see the change and
                        // load the profile.
                        AccessToken.setCurrentAccessToken(loginResult.getAccessToken());
                    }

                    @Override
                    public void onCancel() {
                        Log.i(TAG, "FacebookCallback onCancel");
                        // A cancelled login still tries a profile load with whatever token is
                        // current. If that request fails, the failure is only logged.
                        getSelf();
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        Log.i(TAG, "FacebookCallback onError: " + exception);
                    }
                });



        accessTokenTracker = new AccessTokenTracker() {
            @Override
            protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken) {
                AccessToken.setCurrentAccessToken(currentAccessToken);
                // Only a non-null token starts a profile load, so a logout, which clears the
                // token, triggers nothing here.
                if (currentAccessToken != null)
                    getSelf();
            }
        };
        // Tracking must be started, or token changes are never reported to the tracker.
        accessTokenTracker.startTracking();
        AccessToken accessToken = AccessToken.getCurrentAccessToken();

        // Load the profile right away if a valid token is already present.
        if (accessToken != null && !accessToken.isExpired()) {
            getSelf();
        }
    }

    /**
     * Requests only the public_profile permission from MainActivity's activity. The outcome
     * arrives later through onActivityResult and the callback registered in onCreate, not through
     * this method.
     */
    public void login() {
        Log.i(TAG, "login");
        LoginManager loginManager = getLoginManager();

        loginManager.setDefaultAudience(getDefaultAudience());
        loginManager.setLoginBehavior(getLoginBehavior());
        loginManager.logInWithReadPermissions(MainActivity.getActivity(), Arrays.asList("public_profile"));

        Log.i(TAG, "login end");
    }

    public void logout() {
        getLoginManager().logOut();
    }

    String ID;
    String Name;

    /**
     * Returns "" when there is no current token or the lookup throws, so callers can test
     * isEmpty() instead of null.
     */
    public String getFacebookId()
    {
        try {
            AccessToken tkn = AccessToken.getCurrentAccessToken();
            if (tkn != null)
                return tkn.getUserId();
        }
        catch (Exception e)
        {
        }
        return "";
    }


    /**
     * Stays null until a profile response has been parsed by loadSelf.
     */
    public String getName() {
        return Name;
    }


    /**
     * Lazily caches the SDK's shared LoginManager instance in a field.
     */
    LoginManager getLoginManager() {
        if (loginManager == null) {
            loginManager = LoginManager.getInstance();
        }

        return loginManager;
    }

    public DefaultAudience getDefaultAudience() {
        return properties.getDefaultAudience();
    }

    public LoginBehavior getLoginBehavior() {
        return properties.getLoginBehavior();
    }

    static Activity _activity;

    private LoginManager loginManager;
    private LoginButtonProperties properties = new LoginButtonProperties();

    /**
     * Fixed login settings: no default audience, and a native app login that falls back to another
     * method when native is unavailable.
     */
    static class LoginButtonProperties {
        private DefaultAudience defaultAudience = DefaultAudience.NONE;
        private LoginBehavior loginBehavior = LoginBehavior.NATIVE_WITH_FALLBACK;

        public DefaultAudience getDefaultAudience() {
            return defaultAudience;
        }

        public LoginBehavior getLoginBehavior() {
            return loginBehavior;
        }
    }

    //callbacks

    public static native void facebookOnLogin(boolean isLogged);
    /**
     * Declared native and implemented in the game's native library.
     */
    public static native void facebookOnInvite(String arrayIds);


    /**
     * executeAsync returns at once; the request's callback runs later, after the response arrives.
     */
    void makeGraphRequest(final GraphRequest r)
    {
        _activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                r.executeAsync();
            }
        });
    }






    /**
     * Reads both fields in order. If "name" is missing, ID has already been updated while Name
     * keeps its previous value, and the exception is dropped.
     */
    void loadSelf(JSONObject meJSON) {
        try {
            ID = meJSON.getString("id");
            Name = meJSON.getString("name");
        } catch (Exception e) {
        }
    }

    /**
     * An empty id falls back to the token's user id; if that is still empty, nobody is logged in,
     * so nothing happens. For example, fbId "" with token user "123" checks for fbImage_123.png in
     * the files directory and downloads only when that file is absent.
     */
    public void getPicture2(String fbId)
    {
        String fb = fbId;
        if (fb.isEmpty()) fb = getFacebookId();
        if (fb == null || fb.isEmpty()) return;
        String fileName = "fbImage_"+fb+".png";

        if (!new File(MainActivity.getActivity().getApplicationContext().getFilesDir(), fileName).exists()) {
            getPicture(fb);
        }
    }

    void getPicture(final String ID) {
        Log.i(TAG, "getPicture for " + ID);

        // With redirect=false, the Graph API answers with JSON whose data.url points to a 100x100
        // picture, instead of returning the image bytes.
        Bundle params = new Bundle();
        params.putString("fields", "url");
        params.putBoolean("redirect", false);
        params.putString("height", "100");
        params.putString("type", "normal");
        params.putString("width", "100");

        GraphRequest request = new GraphRequest(
                AccessToken.getCurrentAccessToken(),
                "/" + ID + "/picture", params,
                HttpMethod.GET,
                new GraphRequest.Callback() {
                    public void onCompleted(final GraphResponse response) {
                        if (response.getError() != null) {
                            Log.i(TAG, "getPicture error:" + response.getError().toString());
                        } else {
                            (new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                JSONObject jsonResponse = response.getJSONObject();
                                                Bitmap bitmap = null;
                                                try (InputStream in = new URL(jsonResponse.getJSONObject("data").getString("url")).openConnection().getInputStream()) {
                                                    bitmap = BitmapFactory.decodeStream(in);
                                                }

                                                FileOutputStream out = _activity.openFileOutput("selfGoogleImg" + ".png", Context.MODE_PRIVATE);
                                                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                                                out.close();

                                                SharedPreferences mSharedPreferences = _activity.getSharedPreferences("fbFriends", MainActivity.MODE_PRIVATE);
                                                SharedPreferences.Editor editor = mSharedPreferences.edit();
                                                // The flag is keyed by user id and is set only after
                                                // the PNG has been written.
                                                editor.putBoolean("imageLoaded_"+ID, true);
                                                editor.apply();
                                                Log.i(TAG, "download picture complete " + ID);
                                                // Game code is told last, once the file and the flag
                                                // are both in place.
                                                MainActivity.nativeSelfImageLoadedS();

                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                            )).start();
                        }
                    }
                }
        );
        makeGraphRequest(request);

        Log.i(TAG, "getPicture end");
    }






    /**
     * Loads the logged-in user's id and name. On success, this starts the picture check, the
     * friends step and the game's login notification.
     */
    void getSelf() {
        Bundle params = new Bundle();
        params.putString("fields", "id,name");
        GraphRequest request = new GraphRequest(AccessToken.getCurrentAccessToken(), "/me/", params, HttpMethod.GET, new GraphRequest.Callback() {
            public void onCompleted(GraphResponse response) {
                if (response.getError() != null) {
                    Log.i(TAG, "getSelf error:" + response.getError().toString());
                } else {
                    Log.i(TAG, "Facebook getSelf.get.oncomplete");

                    JSONObject obj = response.getJSONObject();
                    SharedPreferences mSharedPreferences = _activity.getSharedPreferences("fbFriends", MainActivity.MODE_PRIVATE);
                    SharedPreferences.Editor editor = mSharedPreferences.edit();
                    // Caches the raw profile JSON for later reads.
                    editor.putString("selfJson", obj.toString());
                    editor.apply();

                    // loadSelf must run first so ID and Name are filled before the picture lookup
                    // and the game notification use them.
                    loadSelf(obj);
                    getPicture2(ID);
                    getFriends();
                    MainActivity.cppGamePlayIsLoggedIn(Name); // fb logged in
                    // Re-initialization of the tournament happens after the game has received the
                    // player's name.
                    MainActivity.getActivity().reInitTournament();
                }
            }
        });
        makeGraphRequest(request);
    }

    void getFriends() {
    }



    /**
     * x, y, width and height are fractions of the stored screenshot's size. For a 1080x1920 image
     * with x=0.1 and width=0.5, the crop starts at lx=108 and is lwidth=540 pixels wide.
     */
    public void postPhoto(double x, double y, double width, double height)
    {
        Bitmap lastBitmap = null;
        Bitmap copyBitmap = null;

        try
        {
            Log.i(TAG, "PostPhoto:"+x+","+y+","+width+","+height+".");

            // Expects a screenshot saved under this name in the app's private files.
            InputStream is = _activity.openFileInput("CaptureScreenTest"+".png");
            lastBitmap = BitmapFactory.decodeStream(is);
            is.close();

            int lx = (int)(lastBitmap.getWidth()*x);
            int ly = (int)(lastBitmap.getHeight()*y);

            int lwidth = (int)(lastBitmap.getWidth()*width);
            int lheight = (int)(lastBitmap.getHeight()*height);

            // Throws if the crop falls outside the bitmap. The catch then returns without showing
            // a dialog.
            copyBitmap = Bitmap.createBitmap(lastBitmap, lx, ly, lwidth, lheight);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return;
        }


        try
        {
            SharePhoto photo = (new SharePhoto.Builder()).setBitmap(copyBitmap).build();
            SharePhotoContent content = (new SharePhotoContent.Builder()).addPhoto(photo).build();
            ShareDialog dialog = new   ShareDialog(_activity);
            // AUTOMATIC mode lets the SDK choose how the share dialog is shown.
            dialog.show(content, ShareDialog.Mode.AUTOMATIC);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return;
        }
    }



    /**
     * msg becomes the quote shown with a fixed store link. A failure to build or show the dialog
     * is only printed.
     */
    public void postLink(String msg)
    {
        try
        {
            Log.i(TAG, "PostLink");
            ShareLinkContent content = new ShareLinkContent.Builder()
                    .setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id=com.galsatix.mahjongvillage.google.free"))
                    .setQuote(msg)
                    .build();

            ShareDialog dialog = new   ShareDialog(_activity);
            dialog.show(content, ShareDialog.Mode.AUTOMATIC);


        }
        catch (Exception e)
        {
            e.printStackTrace();
            return;
        }
    }

}
