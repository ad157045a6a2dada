/*
 * An immutable value: the url, the name and the size are fixed in the constructor and have no
 * setters. Its toString gives, for example, "{url=…, name=notes.txt, size=11}".
 */
package kd.bos.nocode.restapi.api.result;

/**
 * Where an uploaded attachment is stored, with its name and size.
 */
public class RestApiAttachmentResult {
    private final String url;
    private final String name;
    private final int size;

    public RestApiAttachmentResult(String url, String name, int size) {
        this.url = url;
        this.name = name;
        this.size = size;
    }

    public String getUrl() {
        return url;
    }

    public String getName() {
        return name;
    }

    public int getSize() {
        return size;
    }

    @Override
    public String toString() {
        return "{url=" + url + ", name=" + name + ", size=" + size + "}";
    }
}
