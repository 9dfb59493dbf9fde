/*
 * Feeds the expansion-file downloader service its public key and salt from Config, and names
 * ObbAlarmReceiver as its alarm receiver class.
 */
package com.garlator.nascarheat;

import com.lanvavio.Game.Config;
import com.google.android.vending.expansion.downloader.impl.DownloaderService;

/**
 * Minimal DownloaderService implementation for the expansion files.
 */
public class ObbDownloaderService extends DownloaderService
{
	@Override
	public String getPublicKey()
	{
		return Config.getOBBPublicKey();
	}

	@Override
	public byte[] getSALT()
	{
		return Config.getOBBSALT();
	}

	@Override
	public String getAlarmReceiverClassName()
	{
		return ObbAlarmReceiver.class.getName();
	}
}
