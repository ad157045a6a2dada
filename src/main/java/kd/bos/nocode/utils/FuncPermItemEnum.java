package kd.bos.nocode.utils;

/**
 * Function permission items of a no-code form; the id keys the field permission map.
 */
public enum FuncPermItemEnum {
    /**
     * Each id equals its constant name, so name() and getId() agree.
     */
    input("input"), view("view"), edit("edit");

    private final String id;

    FuncPermItemEnum(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
