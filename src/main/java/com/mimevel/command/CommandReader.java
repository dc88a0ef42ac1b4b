/*
 * Rebuilds one command from its serialized arguments in a stream.
 */
package com.mimevel.command;

import java.io.DataInputStream;
import java.io.IOException;

public interface CommandReader<C> {
    Command<C> read(DataInputStream stream) throws IOException;
}
