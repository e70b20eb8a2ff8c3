// Stand-in for the host platform's kd.bos API: the bills of a conversion, by entity.
package kd.bos.entity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ExtendedDataEntitySet {
    private final Map<String, List<ExtendedDataEntity>> entities = new HashMap<>();

    public void AddExtendedDataEntities(String entityKey, List<ExtendedDataEntity> dataEntities) {
        entities.computeIfAbsent(entityKey, k -> new ArrayList<>()).addAll(dataEntities);
    }

    public ExtendedDataEntity[] FindByEntityKey(String entityKey) {
        return entities.getOrDefault(entityKey, new ArrayList<>()).toArray(new ExtendedDataEntity[0]);
    }
}
