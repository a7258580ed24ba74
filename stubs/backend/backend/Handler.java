// Part of the stand-in backend (see Main): one answered path.
package backend;

/** Answers one request. */
interface Handler {
    Reply handle(Request request) throws Exception;
}
