/*
 * Builds a leaderboard page from a server object: the tournament id and one UserSimple per entry
 * of the "users" array, in server order. sort then reorders the list by rating and rewrites every
 * place. toJson writes the page as an object with "tournamentId" and a "users" array for the game.
 */
package com.galsatix.tournaments_sfs.models;

import com.smartfoxserver.v2.entities.data.ISFSArray;
import com.smartfoxserver.v2.entities.data.ISFSObject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/** A leaderboard page of one tournament: its id and its players. */
public class TournamentPage {
    public int tournamentId;
    public final List<UserSimple> users = new ArrayList<>();

    public static TournamentPage tournamentPageFromSFSObj(ISFSObject object) {
        TournamentPage page = new TournamentPage();
        page.tournamentId = SFSValues.getInt(object, "tournament_id");
        ISFSArray array = object.getSFSArray("users");
        // A page without a users array is kept with an empty list instead of failing.
        if (array != null) {
            for (int i = 0; i < array.size(); i++) {
                page.users.add(UserSimple.getUserSimpleFromSFSObject(array.getSFSObject(i)));
            }
        }
        return page;
    }

    /** Best rating first (equal ratings keep the server's order), places numbered from 1. */
    public void sort() {
        // Comparing b against a gives descending order, and Integer.compare avoids the overflow a
        // subtraction could hit. Example: ratings 5, 9, 7 become 9, 7, 5 with places 1, 2, 3.
        Collections.sort(users, new Comparator<UserSimple>() {
            @Override
            public int compare(UserSimple a, UserSimple b) {
                return Integer.compare(b.rating, a.rating);
            }
        });
        for (int i = 0; i < users.size(); i++) {
            // This overwrites any place the server sent, so equal ratings still get distinct,
            // consecutive places.
            users.get(i).place = i + 1;
        }
    }

    public String toJson() {
        try {
            JSONArray list = new JSONArray();
            for (UserSimple user : users) {
                list.put(user.toJsonObject());
            }
            JSONObject json = new JSONObject();
            json.put("tournamentId", tournamentId);
            json.put("users", list);
            return json.toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public String toString() {
        return "TournamentPage{tournamentId=" + tournamentId + ", users=" + users + "}";
    }
}
