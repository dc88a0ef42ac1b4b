/*
 * Keeps one stack of commands in a deque whose last element is the top, and converts it to and
 * from a binary layout: marker 'S', layout version 1, an int count, then per command a marker 'C',
 * its registry id byte, its version byte and its own arguments. readFrom asks the registry for
 * each entry's reader, so the same classes must be registered as when the stack was written.
 */
package com.mimevel.command;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayDeque;
import java.util.Deque;

/**
 * A single command stack, corresponding to either undo or redo.
 */
class CommandStack<C> {
    private static final org.slf4j.Logger log = org.slf4j.LoggerFactory.getLogger("CommandStack");

    private final CommandRegistry<C> registry;
    private final Deque<Command<C>> commands;

    public CommandStack(CommandRegistry<C> registry) {
        this.registry = registry;
        commands = new ArrayDeque<Command<C>>();
    }

    public void clear() {
        commands.clear();
    }

    public Deque<Command<C>> copyCommands() {
        // Shallow copy: the deque is new but the command objects are shared with the stack.
        return new ArrayDeque<Command<C>>(commands);
    }

    public boolean isEmpty() {
        return commands.isEmpty();
    }

    public Command<C> peek() {
        // Throws NoSuchElementException on an empty stack, so callers test isEmpty first.
        return commands.getLast();
    }

    public Command<C> pop() {
        return commands.removeLast();
    }

    public void push(Command<C> command) {
        commands.addLast(command);
    }

    public void readFrom(DataInputStream stream) throws IOException {
        // Clearing first means a read that fails partway leaves only the commands read so far.
        commands.clear();

        int marker = stream.readUnsignedByte();
        if (marker != 'S')
            throw new IOException("unexpected stack marker: " + marker);

        int version = stream.readUnsignedByte();
        if (version != 1)
            throw new IOException("unexpected stack version: " + version);

        int size = stream.readInt();
        for (int i = 0; i < size; i++) {
            marker = stream.readUnsignedByte();
            if (marker != 'C')
                throw new IOException("unexpected command marker: " + marker);

            int commandId = stream.readUnsignedByte();
            int commandVersion = stream.readUnsignedByte();

            Command<C> command = registry.getCreator(commandId, commandVersion).read(stream);
            commands.addLast(command);
        }
    }

    public void restore(Deque<Command<C>> another) {
        commands.clear();
        commands.addAll(another);
    }

    public int size() {
        return commands.size();
    }

    public void writeTo(DataOutputStream stream) throws IOException {
        stream.writeByte('S');
        stream.writeByte(1);
        stream.writeInt(commands.size());
        // Iterates bottom to top and readFrom appends in the same order, so the top stays on top
        // after a round trip.
        for (Command<C> command : commands) {
            stream.writeByte('C');
            stream.writeByte(registry.getCommandId(command));
            stream.writeByte(command.getVersion());
            command.writeArgs(stream);
        }
    }
}
