/* Stand-in for the host platform's class of this name. */
package kd.bos.entity.rule;

import java.util.List;

import kd.bos.entity.datamodel.RowDataEntity;

public class RuleDataEntities {
    public List<RowDataEntity> DataEntities;
    public AbstractRule Rule;
}
