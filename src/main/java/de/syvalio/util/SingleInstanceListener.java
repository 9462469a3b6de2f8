/*
 * Callback taking a new activation's arguments, either raw or already parsed.
 */
package de.syvalio.util;

import com.sanityinc.jargs.CmdLineParser;

public interface SingleInstanceListener
{
	void newActivation(String[] args);

	void newActivation(CmdLineParser parser);
}
