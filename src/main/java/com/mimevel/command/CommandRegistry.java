/*
 * Maps small integer command ids to command classes both ways and finds, for an id and a
 * serialized version, the reader held in that class's public static field named CREATOR_V plus the
 * version. Each class must be passed to register before getCommandId or getCreator can handle it.
 * Readers found by reflection are cached per id and version pair, so each pair is looked up once.
 */
package com.mimevel.command;

import android.util.SparseArray;

import java.io.IOException;
import java.io.InvalidClassException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

/**
 * Class that is capable of converting command class id's to command creators. This class contains
 * caches for all input commands, so we don't need to do reflection more than necessary.
 */
class CommandRegistry<C> {
    private final SparseArray<Class<? extends Command<C>>> classesById;
    private final Map<Class<? extends Command<C>>, Integer> idsByClass;
    private final SparseArray<CommandReader<C>> readersByKey;

    public CommandRegistry() {
        classesById = new SparseArray<Class<? extends Command<C>>>();
        idsByClass = new HashMap<Class<? extends Command<C>>, Integer>();
        readersByKey = new SparseArray<CommandReader<C>>();
    }

    private CommandReader<C> loadCreator(Class<? extends Command<C>> clazz,
                                         int version) throws InvalidClassException {
        // Version 2 looks up the field CREATOR_V2; getField only finds public fields.
        String s = "CREATOR_V" + version;
        try {
            Field field = clazz.getField(s);
            if (!Modifier.isStatic(field.getModifiers()))
                throw new IllegalStateException("Field " + s + " of " + clazz.getName() + " is not static");
            @SuppressWarnings("unchecked")
            CommandReader<C> creator = (CommandReader<C>) field.get(null);
            return creator;
        }
        catch (IllegalAccessException e) {
            throw new IllegalStateException("Creator " + s + " of " + clazz.getName() + " is not accessible");
        }
        catch (NoSuchFieldException e) {
            // A missing reader becomes InvalidClassException, which is an IOException, so a stream
            // naming an unsupported version fails like any other read error.
            throw new InvalidClassException("Creator " + s + " of " + clazz.getName() + " not found");
        }
    }

    private CommandReader<C> getCachedCreator(int id, int version,
                                              Class<? extends Command<C>> clazz) throws InvalidClassException {
        // Packs both numbers into one key, for example id 3 and version 2 give 0x30002; ids and
        // versions read as unsigned bytes never overlap this way.
        int key = (id << 16) | version;
        CommandReader<C> creator = readersByKey.get(key);
        if (creator == null) {
            creator = loadCreator(clazz, version);
            readersByKey.put(key, creator);
        }

        return creator;
    }

    public int getCommandId(Command<C> command) {
        // Lookup uses the exact runtime class, so a subclass of a registered command is not found.
        Class<? extends Command<C>> clazz = (Class<? extends Command<C>>) command.getClass();

        Integer id = idsByClass.get(clazz);
        if (id == null)
            throw new IllegalStateException("Command class not registered: " + clazz.getName());

        return id;
    }

    public CommandReader<C> getCreator(int id, int version) throws IOException {
        Class<? extends Command<C>> clazz = classesById.get(id);
        if (clazz == null)
            throw new IOException("Command id not registered: " + id);

        return getCachedCreator(id, version, clazz);
    }

    /**
     * Both maps are checked before either is written, so a rejected registration leaves the
     * registry unchanged.
     */
    public void register(Class<? extends Command<C>> klazz, int id) {
        if (classesById.indexOfKey(id) >= 0)
            throw new IllegalArgumentException("Duplicate command id: " + id);

        if (idsByClass.containsKey(klazz))
            throw new IllegalArgumentException("Duplicate command class: " + klazz);

        classesById.put(id, klazz);
        idsByClass.put(klazz, id);
    }
}
