/* Stand-in for the host platform's class of this name. */
package kd.bos.form;

import java.util.List;

/** The actions sent to the client, kept in order: each is {name, parameter}. */
public interface IClientViewProxy {
    void addAction(String name, Object param);

    List<Object[]> getActions();
}
