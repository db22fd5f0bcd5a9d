/*
 * Stand-in for the SmartFox 2X leave-room request (sfs2x.client.requests.LeaveRoomRequest). The
 * room argument is not kept: the tournament server's sessions are in one room at most, and the
 * request leaves that one.
 */
package sfs2x.client.requests;

import sfs2x.client.entities.Room;

public class LeaveRoomRequest implements IRequest {
    public LeaveRoomRequest(Room room) {
    }
}
