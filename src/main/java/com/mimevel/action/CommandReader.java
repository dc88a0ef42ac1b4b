/*
 * Fixes the generic command reader to CommandContext, so each CREATOR_V1 lambda can be typed by
 * this shorter name.
 */
package com.mimevel.action;

public interface CommandReader extends com.mimevel.command.CommandReader<CommandContext> {
}
