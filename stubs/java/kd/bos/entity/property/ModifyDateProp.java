/* Stand-in for the host platform's class of this name. */
package kd.bos.entity.property;

public class ModifyDateProp extends DateTimeProp {
}
