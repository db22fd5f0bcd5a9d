package com.galsatix.tournaments_sfs.models;

import com.smartfoxserver.v2.entities.data.ISFSObject;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The player's own tournament account as the zone's user_info answers it. rating is the score in
 * the current tournament; reward is the place won in the last finished tournament that is still to
 * be collected (0 when none); imagePreview is the Base64 picture the server holds (empty when none).
 */
public class Account {
    public int id;
    public String name;
    public String fbId;
    public int rating;
    public int win;
    public int loss;
    public int place;
    public int reward;
    public int lastTournamentId;
    public int tournamentId;
    public int subscription;
    public String imagePreview;

    /**
     * Missing ints read as 0 through SFSValues. Missing texts stay null, so name, fbId and
     * imagePreview can be null.
     */
    public static Account getAccountFromSFSObject(ISFSObject object) {
        Account account = new Account();
        account.id = SFSValues.getInt(object, "id");
        account.name = object.getText("name");
        account.fbId = object.getText("fb_id");
        account.rating = SFSValues.getInt(object, "rating");
        account.win = SFSValues.getInt(object, "win");
        account.loss = SFSValues.getInt(object, "loss");
        account.place = SFSValues.getInt(object, "place");
        account.reward = SFSValues.getInt(object, "reward");
        account.lastTournamentId = SFSValues.getInt(object, "last_tournament_id");
        account.tournamentId = SFSValues.getInt(object, "tournament_id");
        account.subscription = SFSValues.getInt(object, "sub");
        account.imagePreview = object.getText("image_preview");
        return account;
    }

    /** The account for the game; the picture itself stays out (the game reads it from its file). */
    public String toJson() {
        // The keys are fixed and the values are ints, strings and booleans, so JSONException is
        // not expected. It is rethrown unchecked.
        try {
            JSONObject json = new JSONObject();
            json.put("id", id);
            // Null texts go out as "", so the game always gets a string for these keys.
            json.put("name", name != null ? name : "");
            json.put("fbId", fbId != null ? fbId : "");
            json.put("rating", rating);
            json.put("win", win);
            json.put("loss", loss);
            json.put("place", place);
            json.put("reward", reward);
            json.put("lastTournamentId", lastTournamentId);
            json.put("tournamentId", tournamentId);
            // The key is "sub", as on the server side.
            json.put("sub", subscription);
            // Only whether a picture exists is sent. Null and "" both give false.
            json.put("hasImage", imagePreview != null && !imagePreview.isEmpty());
            return json.toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public String toString() {
        return "Account{id=" + id + ", name=" + name + ", rating=" + rating + ", reward=" + reward
                + ", tournamentId=" + tournamentId + "}";
    }
}
