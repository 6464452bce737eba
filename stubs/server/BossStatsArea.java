// Replacement server endpoints for the boss's dashboard, sales, gross profit, credit, returns and reports.
package server;

import java.util.Map;

class BossStatsArea implements ReplacementServer.Area {
    @Override
    public String route(ReplacementServer s, String name, Map<String, String> p) {
        switch (name) {
            default:
                return null;
        }
    }
}
