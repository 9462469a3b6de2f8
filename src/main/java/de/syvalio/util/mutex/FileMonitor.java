package de.syvalio.util.mutex;

import de.syvalio.util.FileChangeListener;

import java.io.File;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Watches files by polling their time of modification and length on a daemon timer, and tells the
 * listener of each file when either changes.
 */
public final class FileMonitor
{
	private static final Logger logger = LoggerFactory.getLogger(FileMonitor.class);

	private static final FileMonitor instance = new FileMonitor();

	private final Timer timer = new Timer("FileMonitor", true);
	private final List<Watch> watches = new CopyOnWriteArrayList<>();

	private FileMonitor()
	{
	}

	public static FileMonitor getInstance()
	{
		return instance;
	}

	/**
	 * Checks the file every period milliseconds; the state at this call counts as unchanged.
	 */
	public void addFileChangeListener(FileChangeListener listener, File file, long period)
	{
		Watch watch = new Watch(listener, file);
		watches.add(watch);
		timer.schedule(watch, period, period);
	}

	public void removeFileChangeListener(FileChangeListener listener, File file)
	{
		for (Watch watch : watches)
		{
			if (watch.listener == listener && watch.file.equals(file))
			{
				watch.cancel();
				watches.remove(watch);
			}
		}
	}

	private static final class Watch extends TimerTask
	{
		private final FileChangeListener listener;
		private final File file;
		private long lastModified;
		private long length;

		private Watch(FileChangeListener listener, File file)
		{
			this.listener = listener;
			this.file = file;
			lastModified = file.lastModified();
			length = file.length();
		}

		@Override
		public void run()
		{
			final long modified = file.lastModified();
			final long size = file.length();
			if (modified != lastModified || size != length)
			{
				lastModified = modified;
				length = size;
				try
				{
					listener.fileChanged(file);
				}
				catch (RuntimeException e)
				{
					// a failing listener must not stop the timer, which watches the other files too
					logger.error(e.getMessage(), e);
				}
			}
		}
	}
}
