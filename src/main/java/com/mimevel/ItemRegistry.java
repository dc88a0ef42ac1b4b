/*
 * A History over CommandContext that registers six command classes from the action package, each
 * under its own fixed integer id from 0 to 5, while it is being constructed.
 */
package com.mimevel;

import com.mimevel.action.ClearCommand;
import com.mimevel.action.CommandContext;
import com.mimevel.action.EliminatePencilMarksCommand;
import com.mimevel.action.RemoveValueCommand;
import com.mimevel.action.SetCellCommand;
import com.mimevel.action.SetPencilMarksCommand;
import com.mimevel.action.SetValueCommand;
import com.mimevel.command.History;

public class ItemRegistry extends History<CommandContext> {

    public ItemRegistry(CommandContext context) {
        super(context);

        // Registration happens inside the constructor, so every command is already registered
        // before any caller receives the instance.
        registerCommand(EliminatePencilMarksCommand.class, 0);

        registerCommand(ClearCommand.class, 1);
        registerCommand(SetValueCommand.class, 2);
        registerCommand(RemoveValueCommand.class, 3);
        registerCommand(SetPencilMarksCommand.class, 4);

        registerCommand(SetCellCommand.class, 5);
    }
}
