package br.com.brilerel.haven.deviceprofiling;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The threats found since the last collection; each collection reads then clears them. */
public final class ClientThreatDataManager {
    private static final ClientThreatDataManager INSTANCE = new ClientThreatDataManager();
    private final List<ClientThreatData> threats = new CopyOnWriteArrayList<>();

    public static ClientThreatDataManager getInstance() {
        return INSTANCE;
    }

    public List<ClientThreatData> getThreatDataList() {
        return threats;
    }

    public void clean_ClientThreat() {
        threats.clear();
    }
}
