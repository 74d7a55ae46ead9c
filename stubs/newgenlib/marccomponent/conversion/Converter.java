/*
 * Stand-in for the MARC conversion component of the larger library system, which is not part of
 * this module. It reads one catalogue record in ISO 2709 with marc4j and gives the details that
 * the reports use.
 */
package newgenlib.marccomponent.conversion;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Hashtable;

import org.marc4j.MarcStreamReader;
import org.marc4j.marc.DataField;
import org.marc4j.marc.Record;
import org.marc4j.marc.Subfield;

public class Converter {

    /**
     * Returns TITLE (245 $a), AUTHOR (100 $a), PUBLISHER (260 $b), ISBN (020 $a) and EDITION
     * (250 $a), each only where the record has it.
     */
    public Hashtable getDetails(String isoRecord) {
        Hashtable details = new Hashtable();
        MarcStreamReader reader = new MarcStreamReader(new ByteArrayInputStream(isoRecord.getBytes(StandardCharsets.UTF_8)), "UTF-8");
        if (reader.hasNext()) {
            Record record = reader.next();
            put(details, "TITLE", record, "245", 'a');
            put(details, "AUTHOR", record, "100", 'a');
            put(details, "PUBLISHER", record, "260", 'b');
            put(details, "ISBN", record, "020", 'a');
            put(details, "EDITION", record, "250", 'a');
        }
        return details;
    }

    private void put(Hashtable details, String key, Record record, String tag, char code) {
        DataField field = (DataField) record.getVariableField(tag);
        Subfield subfield = field == null ? null : field.getSubfield(code);
        if (subfield != null) {
            details.put(key, subfield.getData());
        }
    }
}
