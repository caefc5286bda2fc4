/*
 * Contract for saving and restoring an object's state as binary data for a given format version,
 * including its byte size.
 */
package com.zaltaria.solytare;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public interface Persistable {

    int getStateSize(int version);

    void saveState(DataOutputStream dos, int version) throws IOException;

    void loadState(DataInputStream dis, int version) throws IOException;

}
