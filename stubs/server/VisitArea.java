// Replacement server endpoints for the tasks of a shop visit: photos, info gathering, sales reports, shop stock, notes, credit, returns, sign-in, display fees.
package server;

import java.util.Map;

class VisitArea implements ReplacementServer.Area {
    @Override
    public String route(ReplacementServer s, String name, Map<String, String> p) {
        switch (name) {
            default:
                return null;
        }
    }
}
