package com.galsatix.tournaments_sfs.models;

import com.smartfoxserver.v2.entities.data.ISFSObject;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A player in a leaderboard page or in a match's player list. place is set when the page is
 * sorted; imagePreview (Base64) comes only with a match's players.
 */
public class UserSimple {
    public int id;
    public String name;
    public int rating;
    public int subscription;
    public int place;
    public String imagePreview;

    /**
     * place holds the server's value, or 0 when it is absent, until TournamentPage.sort replaces
     * it.
     */
    public static UserSimple getUserSimpleFromSFSObject(ISFSObject object) {
        UserSimple user = new UserSimple();
        user.id = SFSValues.getInt(object, "id");
        user.name = object.getText("name");
        user.rating = SFSValues.getInt(object, "rating");
        user.subscription = SFSValues.getInt(object, "sub");
        user.place = SFSValues.getInt(object, "place");
        user.imagePreview = object.getText("image_preview");
        return user;
    }

    /**
     * imagePreview is left out, and a null name is written as "".
     */
    public JSONObject toJsonObject() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("id", id);
        json.put("name", name != null ? name : "");
        json.put("rating", rating);
        json.put("sub", subscription);
        json.put("place", place);
        return json;
    }

    @Override
    public String toString() {
        // Only the picture's length is printed, which keeps long Base64 text out of logs.
        return "UserSimple{id=" + id + ", name=" + name + ", rating=" + rating + ", place=" + place
                + ", image=" + (imagePreview != null ? imagePreview.length() : 0) + "}";
    }
}
