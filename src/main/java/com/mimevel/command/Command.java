package com.mimevel.command;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A command kept in the undo/redo history.
 */
public interface Command<C> {

    /**
     * Execute the command
     *
     * @return true if command could be executed, false if command was skipped.
     */
    boolean execute(C c);

    /**
     * Undo the effects of this command.
     */
    void undo(C c);

    /**
     * Checks if a merged command is kept by the history.
     *
     * @return true if this command should be put on the undo stack of the history, false if this
     * command should be discarded.
     */
    boolean isRetained();

    /**
     * Redo a command that was undone before.
     */
    void redo(C c);

    /**
     * Combine this command with the previous command on the undo stack.
     *
     * @param previous the previous command that was executed and is on top of the undo stack
     * @return null if the commands cannot be merged; otherwise the merged command, which replaces
     * previous on the undo stack if it is retained.
     */
    Command<C> mergeWith(Command<C> previous);

    /**
     * Gets the version of this command's serialized form; it selects the reader used to read it
     * back.
     */
    int getVersion();

    /**
     * Writes only this command's own arguments. CommandStack first writes the marker, the registry
     * id and getVersion(). The CREATOR_V reader picked by those bytes must read the same layout back.
     */
    void writeArgs(DataOutputStream stream) throws IOException;
}
