/*
 * Reads the opponent entry of a start_game_res object into public fields and writes them back out
 * as a JSON string for the game. Integers missing from the object read as 0 through
 * SFSValues.getInt. A missing name stays null until toJson writes it as an empty string, so the
 * game always gets every key.
 */
package com.galsatix.tournaments_sfs.models;

import com.smartfoxserver.v2.entities.data.ISFSObject;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The opponent of a match as the zone's start_game_res describes it; the game starts the match
 * with it.
 */
public class AccountPreview {
    public int id;
    public String name;
    public int rating;
    public int win;
    public int loss;
    public int subscription;

    public static AccountPreview getAccountPreviewFromSFSObject(ISFSObject object) {
        AccountPreview preview = new AccountPreview();
        preview.id = SFSValues.getInt(object, "id");
        preview.name = object.getText("name");
        preview.rating = SFSValues.getInt(object, "rating");
        preview.win = SFSValues.getInt(object, "win");
        preview.loss = SFSValues.getInt(object, "loss");
        preview.subscription = SFSValues.getInt(object, "sub");
        return preview;
    }

    /**
     * The JSON keys are camel-case or shortened ("sub") and differ from the server's keys, so the
     * game's parser depends on these exact names.
     */
    public String toJson() {
        try {
            JSONObject json = new JSONObject();
            json.put("id", id);
            json.put("name", name != null ? name : "");
            json.put("rating", rating);
            json.put("win", win);
            json.put("loss", loss);
            json.put("sub", subscription);
            return json.toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
