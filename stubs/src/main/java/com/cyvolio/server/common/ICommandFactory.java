/*
 * Stand-in for the maker's server framework, which no registry serves: only the members
 * that xlol calls.
 */
package com.cyvolio.server.common;

public interface ICommandFactory<T> {
	/** The command that serves this request, or null when there is none. */
	BaseCommand<T> getCommand(T request);
}
