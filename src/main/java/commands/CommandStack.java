/*
 * Wraps a public list of FloodCommand objects that callers use directly; count reports its size.
 */
package commands;

import java.util.ArrayList;

import app.ui.FloodCommand;

/**
 * The flood fills that undo can take back, oldest first. Callers lock on the stack itself.
 */
public class CommandStack {
    public final ArrayList<FloodCommand> commands;

    public CommandStack(int capacity) {
        // The capacity is only the list's initial size, not a limit; more commands can still be
        // added.
        commands = new ArrayList<>(capacity);
    }

    public int count() {
        return commands.size();
    }
}
