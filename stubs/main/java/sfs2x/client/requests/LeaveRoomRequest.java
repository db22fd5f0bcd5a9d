/*
 * Stand-in for the SmartFox 2X leave-room request (sfs2x.client.requests.LeaveRoomRequest); a null
 * room means the last joined one, as with the real client.
 */
package sfs2x.client.requests;

import sfs2x.client.entities.Room;

public class LeaveRoomRequest implements IRequest {
    private final Room room;

    public LeaveRoomRequest(Room room) {
        this.room = room;
    }

    public LeaveRoomRequest() {
        this(null);
    }

    public Room getRoom() { return room; }
}
