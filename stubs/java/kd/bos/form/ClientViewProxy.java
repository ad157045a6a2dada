/* Stand-in for the host platform's class of this name. */
package kd.bos.form;

import java.util.ArrayList;
import java.util.List;

public class ClientViewProxy implements IClientViewProxy {
    private final List<Object[]> actions = new ArrayList<>();

    @Override
    public void addAction(String name, Object param) {
        actions.add(new Object[]{name, param});
    }

    @Override
    public List<Object[]> getActions() {
        return actions;
    }
}
