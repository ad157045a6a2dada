/* Stand-in for the host platform's class of this name. */
package kd.bos.metadata.dao;

public enum MetaCategory {
    Form, Entity
}
