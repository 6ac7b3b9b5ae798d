/*
 * Models a cell as a radio type plus a flag, and each concrete record writes its identity fields
 * into one JSON object as it is built. FieldCellRecord owns that object and adds "type" and
 * "registered" first; subclass constructors then chain put calls. toJson returns that same object
 * every time. Most radios have several constructors: some take MCC and MNC as strings along with
 * an operator name, others take them as ints. The JSON type of those keys therefore depends on
 * which constructor was used.
 */
package app.device;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One cell the telephony manager reports: its radio type and whether the device is registered on it.
 * The subclasses below carry the identity fields of each radio type (the CDMA one is StatsReport).
 */
public abstract class CellRecord {

    /** The radio type of a cell record. */
    public enum Options {
        /**
         * getValue returns the constant's name, so "type" holds strings such as "LTE".
         */
        GSM, WCDMA, LTE, NR, CDMA, TDSCDMA;

        public String getValue() {
            return name();
        }
    }

    private final Options source;
    /**
     * FieldCellRecord sets this from its registered argument, so isFailover reports the same value
     * as the "registered" key.
     */
    private final boolean failover;

    protected CellRecord(Options source, boolean failover) {
        this.source = source;
        this.failover = failover;
    }

    public Options getSource() {
        return source;
    }

    public boolean isFailover() {
        return failover;
    }

    public abstract JSONObject toJson();
}

/** A cell record whose identity fields are kept by name, in the order they were given. */
abstract class FieldCellRecord extends CellRecord {
    /**
     * toJson hands out this object itself rather than a copy, so any change a caller makes shows
     * up in later calls.
     */
    private final JSONObject fields = new JSONObject();

    FieldCellRecord(Options source, boolean registered) {
        super(source, registered);
        // Written before any subclass field, so these two keys always come first.
        put("type", source.getValue());
        put("registered", registered);
    }

    final FieldCellRecord put(String name, Object value) {
        try {
            // An int array becomes a JSON array, so bands {3, 7} are stored as [3,7]. Other values
            // are stored as given, and a null value removes the key.
            fields.put(name, value instanceof int[] ? new org.json.JSONArray(value) : value);
        } catch (JSONException e) {
            // A JSONException, such as one raised by a NaN or infinite number, is rethrown
            // unchecked so the chained constructors need no try block.
            throw new RuntimeException(e);
        }
        // Returning this is what lets subclass constructors chain put calls.
        return this;
    }

    @Override
    public JSONObject toJson() {
        return fields;
    }
}

final class GsmCellRecord extends FieldCellRecord {
    /**
     * The full GSM form, with MCC and MNC as strings plus the operator name.
     */
    GsmCellRecord(Options source, boolean registered, int arfcn, int bsic, int cid, int lac, String mcc, String mnc, String operator) {
        super(source, registered);
        put("arfcn", arfcn).put("bsic", bsic).put("cid", cid).put("lac", lac).put("mcc", mcc).put("mnc", mnc).put("operator", operator);
    }

    /**
     * The same channel fields without an operator, and with MCC and MNC as numbers.
     */
    GsmCellRecord(Options source, boolean registered, int arfcn, int bsic, int cid, int lac, int mcc, int mnc) {
        super(source, registered);
        put("arfcn", arfcn).put("bsic", bsic).put("cid", cid).put("lac", lac).put("mcc", mcc).put("mnc", mnc);
    }

    /**
     * Only the cell identity, area code, MCC and MNC, without channel data.
     */
    GsmCellRecord(Options source, boolean registered, int cid, int lac, int mcc, int mnc) {
        super(source, registered);
        put("cid", cid).put("lac", lac).put("mcc", mcc).put("mnc", mnc);
    }
}

final class WcdmaCellRecord extends FieldCellRecord {
    WcdmaCellRecord(Options source, boolean registered, int cid, int lac, String mcc, String mnc, String operator, int psc, int uarfcn) {
        super(source, registered);
        put("cid", cid).put("lac", lac).put("mcc", mcc).put("mnc", mnc).put("operator", operator).put("psc", psc).put("uarfcn", uarfcn);
    }

    WcdmaCellRecord(Options source, boolean registered, int cid, int lac, int mcc, int mnc, int psc, int uarfcn) {
        super(source, registered);
        put("cid", cid).put("lac", lac).put("mcc", mcc).put("mnc", mnc).put("psc", psc).put("uarfcn", uarfcn);
    }

    WcdmaCellRecord(Options source, boolean registered, int cid, int lac, int mcc, int mnc, int psc) {
        super(source, registered);
        put("cid", cid).put("lac", lac).put("mcc", mcc).put("mnc", mnc).put("psc", psc);
    }
}

final class LteCellRecord extends FieldCellRecord {
    LteCellRecord(Options source, boolean registered, int[] bands, int bandwidth, int ci, int earfcn, String mcc, String mnc, String operator, int pci, int tac) {
        // Delegates to the form below first, so "bands" is added after every other field.
        this(source, registered, bandwidth, ci, earfcn, mcc, mnc, operator, pci, tac);
        put("bands", bands);
    }

    LteCellRecord(Options source, boolean registered, int bandwidth, int ci, int earfcn, String mcc, String mnc, String operator, int pci, int tac) {
        super(source, registered);
        put("bandwidth", bandwidth).put("ci", ci).put("earfcn", earfcn).put("mcc", mcc).put("mnc", mnc).put("operator", operator).put("pci", pci).put("tac", tac);
    }

    /**
     * A shorter LTE form without bandwidth, EARFCN or operator, with numeric MCC and MNC.
     */
    LteCellRecord(Options source, boolean registered, int ci, int mcc, int mnc, int pci, int tac) {
        super(source, registered);
        put("ci", ci).put("mcc", mcc).put("mnc", mnc).put("pci", pci).put("tac", tac);
    }
}

final class NrCellRecord extends FieldCellRecord {
    /**
     * Uses the same delegation as LteCellRecord, so the bands are added last.
     */
    NrCellRecord(Options source, boolean registered, int[] bands, String mcc, String mnc, long nci, int nrarfcn, int pci, int tac) {
        this(source, registered, mcc, mnc, nci, nrarfcn, pci, tac);
        put("bands", bands);
    }

    NrCellRecord(Options source, boolean registered, String mcc, String mnc, long nci, int nrarfcn, int pci, int tac) {
        super(source, registered);
        // nci is a long because the NR cell identity is 36 bits wide and exceeds the int range.
        put("mcc", mcc).put("mnc", mnc).put("nci", nci).put("nrarfcn", nrarfcn).put("pci", pci).put("tac", tac);
    }
}

final class TdscdmaCellRecord extends FieldCellRecord {
    /**
     * The only TD-SCDMA form, with string MCC and MNC, the operator name and cpid.
     */
    TdscdmaCellRecord(Options source, boolean registered, int cid, int cpid, int lac, String mcc, String mnc, String operator, int uarfcn) {
        super(source, registered);
        put("cid", cid).put("cpid", cpid).put("lac", lac).put("mcc", mcc).put("mnc", mnc).put("operator", operator).put("uarfcn", uarfcn);
    }
}
