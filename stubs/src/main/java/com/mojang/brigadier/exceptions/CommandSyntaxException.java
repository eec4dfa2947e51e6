// Stand-in for the host's com.mojang.brigadier.exceptions.CommandSyntaxException: only the members that the mod calls.
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException extends Exception {
    public CommandSyntaxException(String message) {
        super(message, null, false, false);
    }
}
