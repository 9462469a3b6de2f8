package de.syvalio.util.mutex;

import de.syvalio.graph.main.util.guiutil.GuiUtil;
import de.syvalio.graph.name.NameLookup;
import de.syvalio.graph.name.NamePDU;
import de.syvalio.graph.name.NamePanel;
import de.syvalio.gui.translation.Translator;
import de.syvalio.util.FileChangeListener;
import de.syvalio.util.FindPath;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.channels.OverlappingFileLockException;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.Objects;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Single instance which uses synchronized writing to file and a file monitor.
 * Each process keeps the file open.
 * Uses nio {@link FileChannel} to maintain the lock.
 */
public class FileLock extends SingleInstance implements FileChangeListener
{
	private static final Logger logger = LoggerFactory.getLogger(FileLock.class);

	/**
	 * isRunning uses this to find other instances' arg files, so a FileLock must have been
	 * constructed before then.
	 */
	protected static File argFile;
	private static File lockFile;
	private static java.nio.channels.FileLock lock;
	private static FileChannel channel;

	public FileLock(File argFile)
	{
		try
		{
			if (argFile != null)
			{
				FileLock.argFile = argFile;
				Path parentPath = argFile.toPath().getParent();
				if (parentPath != null)
				{
					Files.createDirectories(parentPath);
				}
				// Does nothing if the file already exists.
				argFile.createNewFile();
				argFile.deleteOnExit();
				// start monitoring the arg file
				FileMonitor.getInstance().addFileChangeListener(this, argFile, 1000L);
			}
		}
		catch (Exception e)
		{
			logger.error(e.getMessage(), e);
		}
	}

	/**
	 * Checks if another instance is running
	 * 
	 * @param args     to pass to the selected running instance
	 * @param lockFile the file to lock
	 * @return true if another instance is running and this one should exit
	 */
	public static boolean isRunning(String[] args, File lockFile)
	{
		try
		{
			// The channel stays open in a static field, because the lock is held only while the
			// channel is open.
			FileLock.channel = new RandomAccessFile(lockFile, "rw").getChannel();
			try
			{
				logger.debug("trying to lock the rw channel for the file {}", lockFile.getAbsolutePath());
				// Returns null when another process holds the lock. If this JVM already holds it,
				// OverlappingFileLockException is thrown and treated as "running".
				lock = FileLock.channel.tryLock();
				FileLock.lockFile = lockFile;
				if (lock == null)
				{
					logger.debug("lock already taken: showing the WUFI Graph task manager");
					// second instance means: pass args to first instance and exit
					NamePanel namePanel = new NamePanel();
					// wrap in JFrame to set alwaysAsTop
					JFrame frame = new JFrame();
					GuiUtil.setIconImage(frame);
					frame.setAlwaysOnTop(true);
					int confirmDialog = JOptionPane.showConfirmDialog(frame, namePanel, Translator.translate("task.manager.alreadyRunning"), JOptionPane.OK_CANCEL_OPTION);
					namePanel.setVisible(false);
					NamePDU selection = namePanel.getSelection();
					// If the user picks this instance, it keeps running and the arguments are not
					// passed on.
					if (confirmDialog == JOptionPane.OK_OPTION && Objects.equals(NameLookup.currentName(), selection))
					{
						// this instance was selected -> keep it running
						return false;
					}
					if (confirmDialog == JOptionPane.OK_OPTION)
					{
						// The name pattern WUFIGraph.arg.<pid> must match the one that cleanUp
						// deletes.
						Path arg = argFile.toPath().resolveSibling("WUFIGraph.arg." + selection.getPID());
						// If the chosen instance has no arg file, the arguments are dropped and
						// this process still exits.
						if (Files.exists(arg))
						{
							RandomAccessFile raf = new RandomAccessFile(arg.toFile(), "rws");
							FileChannel fc = raf.getChannel();
							// wait for the lock on the file
							java.nio.channels.FileLock loc = fc.lock();
							// file is locked -> clear file and write args
							fc.truncate(0);
							// Writes one argument per line; a newline inside an argument is escaped
							// and comes back unchanged.
							fc.write(ByteBuffer.wrap(arrayToString(args, "\n").getBytes(StandardCharsets.UTF_8)));
							// close and release the file
							loc.release();
							fc.close();
							raf.close();
						}

					}
					FileLock.channel.close();
					// Cleared so that this exiting process never deletes the running instance's
					// lock file.
					FileLock.lockFile = null;
					// force exit
					return true;
				}
			}
			catch (OverlappingFileLockException e)
			{
				logger.error(e.getMessage(), e);
				return true;
			}
			return false;
		}
		catch (Exception e)
		{
			logger.error(e.getMessage(), e);
			// On any other failure, this process starts as if no other instance were running.
			return false;
		}
	}

	protected void releaseLock()
	{
		logger.debug("stopping file lock service");
		try
		{
			// remove watchers
			FileMonitor.getInstance().removeFileChangeListener(this, argFile);
			if (lock != null)
			{
				lock.release();
			}
			if (channel != null)
			{
				channel.close();
				channel = null;
			}
			// The lock file is deleted only after the channel is closed. It is set only when this
			// process took the lock, or chose to keep running. Only the last running instance
			// cleans up: off Windows the delete succeeds while other instances still use the files.
			if (lockFile != null && lockFile.exists() && NameLookup.otherValues().isEmpty())
			{
				cleanUp();
			}
		}
		catch (Exception e)
		{
			logger.error(e.getMessage(), e);
		}
	}

	@Override
	public void fileChanged(File file)
	{
		// Takes a shared lock on byte 0 only. If the writer holds its lock, tryLock returns null
		// and the file is read without a lock.
		try (RandomAccessFile raf = new RandomAccessFile(file, "r"); FileChannel channel = raf.getChannel(); java.nio.channels.FileLock lock = channel.tryLock(0, 1, true);)
		{
			// read the whole file in chunks of 64 bytes
			ByteBuffer dst = ByteBuffer.allocate(64);
			channel.position(0);
			int nChar;
			int nTotal = 0;
			// The bytes are decoded once at the end, so a character split between two chunks stays whole.
			ByteArrayOutputStream sb = new ByteArrayOutputStream();
			// Full 64-byte chunks are appended in the loop, and the short final chunk stays in
			// dst. For example, 150 bytes gives 64 + 64 in the loop and 22 remaining, so nTotal is
			// 150.
			while ((nChar = channel.read(dst)) == 64)
			{
				sb.write(dst.array(), 0, nChar);
				dst.clear();
				nTotal += nChar;
			}
			// At end of file read returns -1, and the position stays 0 after the last clear.
			nTotal += dst.position();

			if (lock != null)
			{
				lock.release();
			}
			// An empty file, whether new or truncated, fires nothing.
			if (nTotal > 0)
			{
				sb.write(dst.array(), 0, dst.position());
				String[] params = stringToArray(sb.toString(StandardCharsets.UTF_8), "\n");
				fireNewActivation(params);
			}
		}
		catch (FileNotFoundException fnfe)
		{
			// do nothing here
		}
		catch (IOException ioe)
		{
			logger.error(ioe.getMessage(), ioe);
		}
	}

	/**
	 * Removes the lock file, every created arg-file and the temporary project folders.
	 */
	private void cleanUp()
	{
		// delete lock file
		if (lockFile.delete())
		{
			// The steps below run only if the lock file itself was deleted. They delete every
			// WUFIGraph.arg.* file, including those of other process IDs.
			NameLookup.cleanUp();
			// delete args files
			try (DirectoryStream<Path> stream = Files.newDirectoryStream(argFile.toPath().getParent(), "WUFIGraph.arg.*"))
			{
				stream.forEach(path -> {
					try
					{
						Files.delete(path);
					}
					catch (IOException e)
					{
						logger.debug(e.getMessage(), e);
					}
				});
			}
			catch (IOException e)
			{
				logger.debug(e.getMessage(), e);
			}
			// delete project folders and their content
			try
			{
				Files.walkFileTree(FindPath.getWufiGraphPath(), new SimpleFileVisitor<Path>()
				{
					@Override
					public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) throws IOException
					{
						// Deletes only files directly inside a folder whose lower-cased name ends
						// with the project suffix.
						String parentFolder = file.getParent().getFileName().toString().toLowerCase();
						if (parentFolder.endsWith(".w6p") || parentFolder.endsWith(".w5p"))
						{
							Files.deleteIfExists(file);
						}
						return FileVisitResult.CONTINUE;
					}

					@Override
					public FileVisitResult postVisitDirectory(Path dir, IOException exc) throws IOException
					{
						String parentFolder = dir.getFileName().toString().toLowerCase();
						if (parentFolder.endsWith(".w6p") || parentFolder.endsWith(".w5p"))
						{
							// Called after the folder's entries are visited, so its matching files
							// are already gone.
							Files.deleteIfExists(dir);
						}
						return FileVisitResult.CONTINUE;
					}
				});
			}
			catch (IOException ioe)
			{
				logger.error(ioe.getMessage(), ioe);
			}
		}
		else
		{
			logger.debug("Could not delete lockfile {}", lockFile.getAbsolutePath());
		}
	}
}
