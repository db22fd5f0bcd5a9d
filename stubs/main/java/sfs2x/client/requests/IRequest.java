/*
 * Stand-in for the SmartFox 2X client request (sfs2x.client.requests.IRequest). SmartFox.send hands
 * each request to the in-process tournament server (sfs2x.client.TournamentServer).
 */
package sfs2x.client.requests;

public interface IRequest {
}
