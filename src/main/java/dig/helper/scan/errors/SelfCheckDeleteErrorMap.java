package dig.helper.scan.errors;

import java.util.HashMap;

/**
 * One problem entry of DigHelper.reportProjectUploadProblemCheck's error_message: the given
 * key/value pairs (error_type, error_operation, error_code, error_message) in order.
 */
public final class SelfCheckDeleteErrorMap {
    private SelfCheckDeleteErrorMap() {
    }

    public static HashMap<String, String> create(String... keyValues) {
        HashMap<String, String> map = new HashMap<>();
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            map.put(keyValues[i], keyValues[i + 1]);
        }
        return map;
    }
}
