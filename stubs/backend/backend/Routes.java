// Part of the stand-in backend (see Main): the table of paths it answers.
package backend;

import java.util.HashMap;
import java.util.Map;

/**
 * Path -> handler. An API path is registered by its last segment ("send.aj"), which the app uses on
 * several hosts and under one prefix each; a folder ("/oss/") takes every path below it. Each area of the
 * backend registers its own paths.
 */
final class Routes {

    private final Map<String, Handler> byName = new HashMap<>();
    private final Map<String, Handler> byFolder = new HashMap<>();
    /** Answers the path whose last segment is name. */
    void add(String name, Handler handler) {
        byName.put(name, handler);
    }

    /**
     * Answers the path whose last segment is name for the user whose token comes in the headers; a
     * missing or stale token answers status 999.
     */
    void addWithSession(String name, final Store store, final SessionHandler handler) {
        byName.put(name, new Handler() {
            @Override
            public Reply handle(Request request) throws Exception {
                User user = store.sessionUser(request.header("token"), request.header("userId"));
                if (user == null) {
                    return Reply.sessionInvalid();
                }
                return handler.handle(request, user);
            }
        });
    }

    /** Answers every path below folder, e.g. "/oss/". */
    void addFolder(String folder, Handler handler) {
        byFolder.put(folder, handler);
    }

    Handler find(String path) {
        for (Map.Entry<String, Handler> entry : byFolder.entrySet()) {
            if (path.startsWith(entry.getKey())) {
                return entry.getValue();
            }
        }
        return byName.get(path.substring(path.lastIndexOf('/') + 1));
    }

    /** A handler of a call made for a logged-in user. */
    interface SessionHandler {
        Reply handle(Request request, User user) throws Exception;
    }
}
