/*
 * Takes a map of named parameters, then a separate commit call.
 */
package app.viewer;

import java.util.HashMap;

public interface ParameterSink {
    void putParameters(HashMap<String, Object> bookMaterialParamV6);

    void commit();
}
