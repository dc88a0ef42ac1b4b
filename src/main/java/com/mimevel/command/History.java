package com.mimevel.command;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Deque;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Undo and redo history of commands executed on a target object.
 */
public class History<C> {
    private static final org.slf4j.Logger log = org.slf4j.LoggerFactory.getLogger("History");

    private final CommandRegistry<C> registry;
    private final CommandStack<C> undoStack;
    private final CommandStack<C> redoStack;

    private C target;

    public History(C target) {
        registry = new CommandRegistry<C>();
        undoStack = new CommandStack<C>(registry);
        redoStack = new CommandStack<C>(registry);

        this.target = target;
    }

    private byte[] toBytes() {
        try {
            ByteArrayOutputStream byteStream = new ByteArrayOutputStream(256);
            // Two header bytes, format version then compression flag, come before the gzip data.
            // restore reads both.
            byteStream.write(1); // version 1

            byteStream.write(1); // gzip
            DataOutputStream stream = new DataOutputStream(new GZIPOutputStream(byteStream));
            undoStack.writeTo(stream);
            redoStack.writeTo(stream);
            // Closing writes the gzip trailer into byteStream. It must happen before toByteArray,
            // or the data is incomplete.
            stream.close();

            return byteStream.toByteArray();
        }
        catch (IOException e) {
            throw new IllegalStateException(e); // memory shouldn't cause an exception
        }
    }

    /**
     * Returns true if there is something that can be redone.
     */
    public boolean canRedo() {
        return !redoStack.isEmpty();
    }

    /**
     * Returns true if there is something that can be undone.
     */
    public boolean canUndo() {
        return !undoStack.isEmpty();
    }

    /**
     * Clears the command history.
     */
    public void clear() {
        undoStack.clear();
        redoStack.clear();
    }

    /**
     * Executes a new command and puts it on the undo stack, merged with the previous command where
     * possible. The redo stack is cleared.
     *
     * @param command the command to execute and add to the history
     * @return true if the command was executed, false if it was skipped and not added
     */
    public boolean execute(Command<C> command) {
        if (!command.execute(target))
            return false;

        if (undoStack.isEmpty())
            undoStack.push(command);
        else {
            // The new command is offered the current top. A non-null result replaces the top, or
            // removes it entirely when the merged command is not retained.
            Command<C> newCommand = command.mergeWith(undoStack.peek());
            if (newCommand == null)
                undoStack.push(command);
            else {
                undoStack.pop();
                if (newCommand.isRetained())
                    undoStack.push(newCommand);
            }
        }

        // Any newly executed command makes the redo history invalid.
        redoStack.clear();

        return true;
    }

    /**
     * Gets a copy of the undo stack.
     */
    public Deque<Command<C>> getUndoCommands() {
        return undoStack.copyCommands();
    }

    /**
     * Redoes the last command that was undone. Returns true if a command was redone, or false if
     * there is nothing to redo.
     */
    public boolean redo() {
        if (redoStack.isEmpty())
            return false;

        Command<C> command = redoStack.pop();
        // Redone commands move back onto the undo stack in the same order they left it.
        undoStack.push(command);
        command.redo(target);

        return true;
    }

    public void registerCommand(Class<? extends Command<C>> clazz, int commandId) {
        registry.register(clazz, commandId);
    }

    /**
     * Restores a memento saved by save(). A null memento or a read error clears the history.
     *
     * @param memento the blob to restore
     */
    public void restore(byte[] memento) {
        if (memento == null) {
            clear();
            return;
        }

        try {
            ByteArrayInputStream byteStream = new ByteArrayInputStream(memento);
            int version = byteStream.read();
            // Any non-zero flag byte means gzip. The version byte is read only to move past it.
            boolean gzip = (byteStream.read() != 0);

            DataInputStream stream = gzip ? new DataInputStream(new GZIPInputStream(byteStream)) :
                    new DataInputStream(byteStream);
            // Undo is read before redo, the order toBytes writes them.
            try {
                undoStack.readFrom(stream);
                redoStack.readFrom(stream);
            } finally {
                stream.close();
            }
        }
        catch (IOException e) {
            // A failure can come after the undo stack is already replaced, so both stacks are
            // cleared to stay consistent.
            log.error("Error restoring memento", e);
            clear();
        }
    }

    /**
     * Saves the undo and redo stacks into a memento that can be restored through the restore
     * method.
     *
     * @return the saved state, or null if both stacks are empty
     */
    public byte[] save() {
        // An empty history saves as null, and restore(null) clears, so saving and restoring give
        // back an empty history.
        if (undoStack.isEmpty() && redoStack.isEmpty())
            return null;

        return toBytes();
    }

    /**
     * Replaces the undo stack with the given commands.
     *
     * @param another the commands to restore. This argument will be copied into the history.
     */
    public void setUndoCommands(Deque<Command<C>> another) {
        undoStack.restore(another);
    }

    /**
     * Undoes the last command that was added to the history. Returns true if a command was undone,
     * or false if the history is empty.
     */
    public boolean undo() {
        if (undoStack.isEmpty())
            return false;

        Command<C> command = undoStack.pop();
        redoStack.push(command);
        command.undo(target);

        return true;
    }

    @Override
    public String toString() {
        return "History{undoStackSize=" + undoStack.size() + ", redoStackSize=" + redoStack.size() +
                "}";
    }
}
