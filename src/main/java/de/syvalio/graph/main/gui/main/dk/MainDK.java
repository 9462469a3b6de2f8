/*
 * Keeps the main window's working state: the open data files, the selected tree path with its
 * panel and actions, the current project and template, and the status bar messages around each
 * operation. Every change is announced to observers as a MainMessages value through Observable.
 * When the user must decide something first (unsaved project, integrity or case error), the
 * pending work is stored as a MainConsumer under its message, and the observer takes it once with
 * getConsumer and runs it. Plugin events, global data key requests and config changes all feed
 * back into this state. setStatusBar must be called before any operation that shows a message,
 * because statusBar is used without a null check.
 */
package de.syvalio.graph.main.gui.main.dk;

import de.syvalio.graph.main.core.GraphicApplication;
import de.syvalio.graph.main.core.configuration.uc.MainConfig;
import de.syvalio.graph.main.core.data.IFileManager;
import de.syvalio.graph.main.core.data.IWufiData;
import de.syvalio.graph.main.core.data.et.IDataLocation;
import de.syvalio.graph.main.core.data.et.Wufi1DException;
import de.syvalio.graph.main.core.data.et.WufiDataChanged;
import de.syvalio.graph.main.core.data.et.WufiException;
import de.syvalio.graph.main.core.exception.IExceptionHandler;
import de.syvalio.graph.main.core.saveable.IWufiGraphPersister;
import de.syvalio.graph.main.core.saveable.uc.SaveableMain;
import de.syvalio.graph.main.core.template.IWufiGraphTemplateManager;
import de.syvalio.graph.main.gui.config.OnlineConfig;
import de.syvalio.graph.main.gui.main.pr.MainPR;
import de.syvalio.graph.main.gui.templatecreate.TemplateCreate;
import de.syvalio.graph.main.plugins.IDataEventListener;
import de.syvalio.graph.main.plugins.IGlobalData;
import de.syvalio.graph.main.plugins.IPluginEventListener;
import de.syvalio.graph.main.plugins.IPluginManager;
import de.syvalio.graph.main.plugins.ISaveable;
import de.syvalio.graph.main.plugins.ITreeElement;
import de.syvalio.graph.main.plugins.dt.CoreEvent;
import de.syvalio.graph.main.plugins.dt.PluginEvent;
import de.syvalio.graph.main.util.ExportUtilities;
import de.syvalio.graph.main.util.guiutil.statusbar.DisplayIcon;
import de.syvalio.graph.main.util.guiutil.statusbar.IStatusBar;
import de.syvalio.graph.main.util.guiutil.tree.TreeUtils;
import de.syvalio.graph.plugins.chart.core.chart.ICase;
import de.syvalio.graph.plugins.chart.core.chart.IRoot;
import de.syvalio.gui.translation.Translator;
import de.syvalio.util.gui.FunctionalActionBuilder;
import de.syvalio.util.gui.IterableAction;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileNotFoundException;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.Collection;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.locks.ReentrantLock;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileFilter;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import jiconfont.icons.FontAwesome;

import net.jcip.annotations.GuardedBy;

import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Observers receive MainMessages values as the notification argument. Each notification needs its
 * own setChanged call, because Observable clears the changed flag on every notifyObservers.
 */
public class MainDK extends Observable implements IPluginEventListener, IDataEventListener, Observer {

	private static final Logger logger = LoggerFactory.getLogger(MainDK.class);

	/**
	 * Path of the user tree's root. setTreeSelection treats it, like the system root, as no
	 * selection.
	 */
	public static final TreePath ROOT_PATH_USER = new TreePath(MainPR.USER_TREE_MODEL.getRoot());

	public static final TreePath ROOT_PATH_SYSTEM = new TreePath(MainPR.SYSTEM_TREE_MODEL.getRoot());

	/**
	 * Display duration given to the status bar for tree element events.
	 */
	public static final int NOTIFICATION_TIME = 3000;

	/**
	 * action command of the standard print action
	 */
	private static final String STANDARD_PRINT = "stdprint";

	/**
	 * action command of the standard picture export action
	 */
	private static final String STANDARD_PICTURE = "stdpicture";

	private final GraphicApplication appl;

	private final IPluginManager manager;

	private final IFileManager fileManager;

	private final IExceptionHandler handler;

	private final IGlobalData globalData;

	/**
	 * Held by addFile and changeFile while they load files. setSelectedFile ignores calls while
	 * any thread holds it.
	 */
	private final ReentrantLock lock = new ReentrantLock();

	/**
	 * all opened files, keyed by their data location
	 */
	private final Map<IDataLocation, IWufiData> files;

	/**
	 * Supplies directories, file filters, used files and display time. This instance observes it
	 * through update.
	 */
	private final MainConfig config;

	/**
	 * Null when nothing is selected or when a tree root is selected.
	 */
	private TreePath currentPath;

	/**
	 * Component the plugin manager gives for currentPath. It may be null; printing and picture
	 * export then do nothing.
	 */
	private JComponent currentPanel;

	/**
	 * Key into files for the current data set, or null when no file is current.
	 */
	private IDataLocation currentFile;

	/**
	 * Actions from the plugin manager for currentPath, with a separator and the export group
	 * appended by setTreeSelection when that group has entries.
	 */
	private List<Action> currentActions;

	/**
	 * Passed to the plugin manager when actions are fetched. setSelectedFile resets it to false.
	 */
	private boolean user;

	/**
	 * Id of the last project status message. Opening a project removes that message first.
	 */
	private long lastStatusId;

	@Nullable
	private File currentProject;

	/**
	 * Only set to names that end in ".w2t".
	 */
	private String currentTemplate;

	private IStatusBar statusBar;

	/**
	 * Guards consumers, which is filled by the thread that hits a condition and emptied by the
	 * observer that handles it.
	 */
	private final Object consumersLock = new Object();

	/**
	 * {@link MainMessages} to {@link MainConsumer} map. The {@link MainConsumer} of a {@link MainMessages} is meant to be
	 * run by the {@link Observer} that handles this message.
	 *
	 * @see #getConsumer(MainMessages)
	 */
	@GuardedBy("consumersLock")
	private final Map<MainMessages, MainConsumer> consumers = new EnumMap<>(MainMessages.class);

	/**
	 * Text for messages that report an exception. getExceptionMessage falls back to a fixed text
	 * for keys with no entry.
	 */
	private EnumMap<MainMessages, String> exceptionMessages = new EnumMap<>(MainMessages.class);

	/**
	 * Registers for plugin events and global data requests, declares every key that dataRequestet
	 * answers, and observes the main config.
	 */
	public MainDK(final GraphicApplication appl) {
		this.appl = appl;
		manager = appl.getPluginManager();
		fileManager = appl.getFileManager();
		handler = appl.getExceptionHandler();
		manager.addPluginEventListener(this);
		globalData = appl.getGlobalData();
		globalData.addDataEventListener(this);
		globalData.addKey("currentfile");
		globalData.addKey("currentproject");
		globalData.addKey("currentdata");
		globalData.addKey("currentpath");
		globalData.addKey("currentdir");
		globalData.addKey("currentpanel");
		globalData.addKey("isuser");

		files = new ConcurrentHashMap<>();
		config = appl.getMainConfig();
		config.addObserver(this);
	}

	/**
	 * Works out which path to reselect from the event object: a TreePath is used as is, a tree
	 * element is turned into its path, and anything else keeps currentPath. The user tree is told
	 * to update before the event-specific status message.
	 */
	@Override
	public void pluginEvent(final PluginEvent event, @Nullable final Object o) {
		final TreePath tp;
		if (o instanceof TreePath) {
			tp = (TreePath) o;
		} else if (o instanceof ITreeElement) {
			// The cast requires every ITreeElement given here to also be a TreeNode.
			tp = TreeUtils.getPath((TreeNode) o);
		} else {
			tp = currentPath;
		}

		setChanged();
		notifyObservers(MainMessages.UpdateTreeUser);

		switch (event) {

		case NewTreeElement:
			statusBar.displayMessage(Translator.translate("maingraphic.statusbar.new_tree_element"), NOTIFICATION_TIME);
			break;
		case TreeElementUpdated:
			statusBar.displayMessage(Translator.translate("maingraphic.statusbar.tree_element_updated"), NOTIFICATION_TIME);
			setTreeSelection(tp);
			break;
		case TreeElementDeleted:
			statusBar.displayMessage(Translator.translate("maingraphic.statusbar.tree_element_deleted"), NOTIFICATION_TIME);
			break;
		case CloseFile:
			// A single case closes only its own file, while a root closes the whole 1D project
			// through the recursive close.
			if (o instanceof ICase) {
				final IWufiData tmp = files.get(((ICase) o).getDataLocation());
				if (tmp != null) {
					closeFile(tmp, false);
				}
			} else if (o instanceof IRoot) {
				final IWufiData tmp = files.get(((IRoot) o).getDataLocation());
				if (tmp != null) {
					closeFile(tmp, true);
				}
			}
			// closeFile clears the selection; selecting the closed root's path again would look up
			// its file and store a placeholder for it
			return;
		default:
			break;
		}

		setTreeSelection(tp);
	}

	/**
	 * Answers only the keys that were asked for, using the current values. "currentdata" is
	 * resolved afresh through getCurrentData on each request.
	 */
	@Override
	public void dataRequestet(final Set<String> keys) {
		if (keys.contains("currentfile")) {
			globalData.setValue("currentfile", currentFile);
		}
		if (keys.contains("currentproject")) {
			globalData.setValue("currentproject", currentProject);
		}
		if (keys.contains("currentdata")) {
			globalData.setValue("currentdata", getCurrentData());
		}
		if (keys.contains("currentpath")) {
			globalData.setValue("currentpath", currentPath);
		}
		if (keys.contains("currentdir")) {
			globalData.setValue("currentdir", config.getDefaultDir());
		}
		if (keys.contains("isuser")) {
			globalData.setValue("isuser", user);
		}
		if (keys.contains("currentpanel")) {
			globalData.setValue("currentpanel", currentPanel);
		}
	}

	/**
	 * Maps a root path to null, fetches the actions for the new path, then moves or builds the
	 * export group so it sits last, after a separator. For example, [A, Export, B] becomes [A, B,
	 * separator, Export]. The panel is fetched afterwards, and SelectionChanged is sent last, so
	 * observers see the path, actions and panel together. The action list from the plugin manager
	 * is changed in place, so it must be mutable.
	 */
	public void setTreeSelection(TreePath path) {
		if (ROOT_PATH_SYSTEM.equals(path) || ROOT_PATH_USER.equals(path)) {
			path = null;
		}
		currentPath = path;
		currentActions = manager.getActionsForPath(currentPath, user);
		// With no open files and no actions, the export group is not built at all.
		if (!files.isEmpty() || !currentActions.isEmpty()) {
			final String exportActionName = Translator.translate("export.title");
			final IterableAction stdActions = currentActions.stream().filter(action -> action instanceof IterableAction)
					.map(action -> (IterableAction) action).filter(action -> Objects.equals(exportActionName, action.getName()))
					.findFirst().map(actions -> {
						// An existing export group is taken out of the list here, so it can be
						// appended again after the separator.
						currentActions.remove(actions);
						return actions;
					}).orElseGet(() -> {
						@SuppressWarnings("Convert2Lambda")
						final Supplier<IterableAction> actionSupplier = new Supplier<IterableAction>() {
							@Override
							public IterableAction get() {
								return new FunctionalActionBuilder().name(exportActionName).iconCode(FontAwesome.ANGLE_DOUBLE_RIGHT)
										.helpId("trHauptfensterMainWindow_pre:sec:current").createList();
							}
						};
						// On the event dispatch thread the builder runs directly. Elsewhere it is
						// queued with invokeLater and this thread waits for the result; that wait
						// would never end if it ran on the dispatch thread itself.
						if (javax.swing.SwingUtilities.isEventDispatchThread()) {
							return actionSupplier.get();
						} else {
							try {
								final CompletableFuture<IterableAction> action = CompletableFuture.supplyAsync(actionSupplier,
										SwingUtilities::invokeLater);
								return action.get();
							} catch (final InterruptedException | ExecutionException e) {
								logger.error(e.getMessage(), e);
								return null;
							}
						}
					});
			if (manager.useStdPictureExport(currentPath)) {
				final Action action = new FunctionalActionBuilder().translationKey("export.file.picture")
						.iconCode(FontAwesome.FILE_IMAGE_O).actionCommand(STANDARD_PICTURE)
						.helpId("trHauptfensterMainWindow_pre:sec:current").create(this::standardAction);
				stdActions.add(action);
			}
			if (manager.useStdPrint(currentPath)) {
				final Action action = new FunctionalActionBuilder().translationKey("export.print").iconCode(FontAwesome.PRINT)
						.actionCommand(STANDARD_PRINT).create(this::standardAction);
				stdActions.add(action);
			}
			// An empty group adds neither the separator nor the group.
			if (!stdActions.isEmpty()) {
				currentActions.add(FunctionalActionBuilder.separatorAction());
				currentActions.add(stdActions);
			}
		}
		currentPanel = manager.getComponentForPath(currentPath);

		setChanged();
		notifyObservers(MainMessages.SelectionChanged);
	}

	public TreePath getCurrentPath() {
		return currentPath;
	}

	public JComponent getCurrentComponent() {
		return currentPanel;
	}

	public List<Action> getCurrentActions() {
		return currentActions;
	}

	/**
	 * Actions for no path, fetched in user mode, serve as the menu actions.
	 */
	public List<Action> getMenuActions() {
		return manager.getActionsForPath(null, true);
	}

	public void addFile(final File file) {
		addFile(file, null, false);
	}

	/**
	 * Loads every data set the file manager makes from the file, under the lock, and registers
	 * each kept set by its location. The first kept set becomes the current file; if none is kept,
	 * currentFile stays unchanged. On an integrity error, the message text is stored and a retry
	 * that ignores differences is queued under IntegrityExceptionAndConsume. Other failures go to
	 * the exception handler.
	 */
	private void addFile(final File file, final String projectName, final boolean ignoreDifferences) {
		final long id = statusBar.displayMessage(Translator.translate("maingraphic.statusbar.openfile1", file));
		// True until the first kept data set has been made current.
		boolean setName = true;

		lock.lock();
		try {
			for (final IWufiData data : fileManager.addFileForName(file, projectName, ignoreDifferences)) {
				// -w file --name case: of a 1D project only the named case is shown.
				if (projectName != null && data.is1D() && !projectName.equals(data.getCaseNames(0))) continue;
				// Listeners hear of each data set before it is added to files.
				manager.fireCoreEvent(CoreEvent.FileOpened, data);
				files.put(data.getDataLocation(), data);
				if (setName) {
					setName = false;
					currentFile = data.getDataLocation();
				}
			}
			statusBar.removeMessage(id);
			statusBar.displayMessage(Translator.translate("maingraphic.statusbar.openfile2", file), 3000);
			notifyObservers(MainMessages.UpdateTreeSystem);
			setChanged();
			notifyObservers(MainMessages.FilesChanged);
			updateTrees();
		} catch (final Wufi1DException.IntegrityException e) {
			exceptionMessages.put(MainMessages.IntegrityExceptionAndConsume, e.getMessage());
			synchronized (consumersLock) {
				consumers.put(MainMessages.IntegrityExceptionAndConsume, () -> addFile(file, projectName, true));
			}
			setChanged();
		} catch (final Exception | Error e) {
			handler.processException(e);
		} finally {
			statusBar.removeMessage(id);
			lock.unlock();
		}
		// Observable delivers this only if the changed flag is still set. The integrity catch sets
		// it, while the notifications on the normal path clear it. It is sent after the lock is
		// released, so the observer can run the retry.
		notifyObservers(MainMessages.IntegrityExceptionAndConsume);
	}

	public void openWufiProjectFile(final File file, final String wufiProjectName) {
		addFile(file, wufiProjectName, false);
	}

	public String getExceptionMessage(final MainMessages mainMessages) {
		return exceptionMessages.getOrDefault(mainMessages, "Internal Message");
	}

	/**
	 * Replaces the data stored under dataLocation with the data loaded from newFile, but only when
	 * the two are equal by IWufiData.equals. On a match, the old data is dropped, the new data is
	 * stored under its own location with the old name, made current, and FileChanged is fired with
	 * both. It returns false on a mismatch or an exception. If dataLocation is not open, the old
	 * data is null and any loaded set counts as a mismatch.
	 */
	public boolean changeFile(final IDataLocation dataLocation, final File newFile) {
		final long id = statusBar.displayMessage(Translator.translate("maingraphic.statusbar.openfile1", newFile));

		lock.lock();
		try {
			final IWufiData oldData = files.get(dataLocation);
			// A snapshot taken before loading. It lets the mismatch branch remove only data that
			// this load created, found by identity, and never a file that was already open.
			final List<IWufiData> known = List.copyOf(fileManager.getFiles());
			for (final IWufiData data : fileManager.addFile(newFile)) {
				if (!Objects.equals(oldData, data)) {
					// the loaded data must match the old data, otherwise cancel action
					if (known.stream().noneMatch(k -> k == data)) {
						fileManager.removeFile(data);
					}
					statusBar.removeMessage(id);
					return false;
				}

				fileManager.removeFile(oldData);
				files.remove(dataLocation);

				final IDataLocation location = data.getDataLocation();
				data.setName(oldData.getName());
				location.setFileName(oldData.getName());
				files.put(location, data);
				currentFile = location;

				manager.fireCoreEvent(CoreEvent.FileChanged, new WufiDataChanged(data, oldData));

				statusBar.removeMessage(id);
				statusBar.displayMessage(Translator.translate("maingraphic.statusbar.openfile2", newFile), 3000);
			}
			setChanged();
			notifyObservers(MainMessages.FilesChanged);
			updateTrees();
			return true;
		} catch (final Exception e) {
			handler.processException(e);
			statusBar.removeMessage(id);
			return false;
		} finally {
			lock.unlock();
		}
	}

	/**
	 * Closes the current file together with the other cases of its 1D project. Without a current
	 * file, it only logs a warning.
	 */
	public void closeFile() {
		final IWufiData tmp = currentFile == null ? null : files.get(currentFile);
		if (tmp == null) {
			logger.warn("can not close file {}: it does not exist", currentFile);
		} else {
			closeFile(tmp, true);
		}
	}

	private void closeFile(final IWufiData tmp, final boolean recursive) {
		// While its charts are removed, the closing file is no longer the current one; a lookup
		// of it would store a placeholder for it.
		if (Objects.equals(currentFile, tmp.getDataLocation())) {
			currentFile = null;
		}
		// FileClosed is fired before the file leaves files and the file manager.
		manager.fireCoreEvent(CoreEvent.FileClosed, tmp);

		files.remove(tmp.getDataLocation());
		fileManager.removeFile(tmp);

		// For a non-1D file, or a non-recursive close, only this one file is closed.
		if (tmp.is1D() && recursive) {
			// close every case, that belongs to the same wufi project. this can be checked by the wufi files locations
			final File file = tmp.getDataLocation().getFile();
			files.values().stream().filter(data -> data.is1D() && Objects.equals(file, data.getDataLocation().getFile()))
					.collect(Collectors.toList()).forEach(data -> {
						manager.fireCoreEvent(CoreEvent.FileClosed, data);
						files.remove(data.getDataLocation());
						fileManager.removeFile(data);
					});
		}

		// This list comes from the file manager and shadows the field map for the rest of the
		// method.
		final List<IWufiData> files = fileManager.getFiles();
		// When files remain, the first one becomes current.
		files.stream().findFirst().map(IWufiData::getDataLocation).ifPresent(this::setSelectedFile);

		statusBar.displayMessage(Translator.translate("maingraphic.statusbar.closefile", tmp.getFileName()), 3000);
		// Clearing the selection also rebuilds the actions and panel for the changed set of files.
		setTreeSelection(null);
		setChanged();
		notifyObservers(MainMessages.FilesChanged);
		updateTrees();
	}

	/**
	 * Returns the map's live values view, so it reflects later opens and closes.
	 */
	public Collection<IWufiData> getFiles() {
		return files.values();
	}

	/**
	 * Ignored while the lock is held, so a file chosen by addFile or changeFile is not replaced by
	 * a call that arrives during the load. It also leaves user mode.
	 */
	public void setSelectedFile(final IDataLocation dataLocation) {
		if (!lock.isLocked()) {
			currentFile = dataLocation;
			user = false;
		}
	}

	/**
	 * With unsaved changes, the open is queued under SaveProjectAndConsume for the observer to run
	 * after asking the user. Otherwise it opens at once. closeProject, exit and loadTemplate
	 * follow the same pattern.
	 */
	public void openProject(final File projectFile) {
		if (manager.hasProjectChanged()) {
			synchronized (consumersLock) {
				consumers.put(MainMessages.SaveProjectAndConsume, () -> openProject_internal(projectFile, true));
			}
			setChanged();
			notifyObservers(MainMessages.SaveProjectAndConsume);
		} else {
			openProject_internal(projectFile, true);
		}
	}

	@Nullable
	public MainConsumer getConsumer(final MainMessages message) {
		final MainConsumer consumer;
		synchronized (consumersLock) {
			consumer = consumers.remove(message);
		}
		return consumer;
	}

	/**
	 * Closes the current project, loads the new one through the persister, and then adopts every
	 * file the file manager holds. The last of those files becomes current. validCase is passed to
	 * the persister unchanged; a case or integrity error queues a retry with it set to false. Any
	 * other failure clears the project and reports ProjectFileChanged.
	 */
	private void openProject_internal(final File projectFile, final boolean validCase) {
		closeProject_internal();
		final Instant startInstant = Instant.now();
		currentProject = projectFile;
		statusBar.removeMessage(lastStatusId);
		final long id = statusBar.displayMessage(Translator.translate("maingraphic.statusbar.openproject1", currentProject.getAbsolutePath()));

		final ISaveable s = new SaveableMain(fileManager);
		final List<ISaveable> loadable = manager.getSaveablePlugins();
		// The main saveable goes at the head of the plugin list, which must therefore be mutable.
		loadable.add(0, s);

		final IWufiGraphPersister persister = appl.getPersister();
		try {
			persister.load(projectFile, loadable, validCase);
			for (final IWufiData data : fileManager.getFiles()) {
				files.put(data.getDataLocation(), data);
				currentFile = data.getDataLocation();
			}
			config.addUsedFile(projectFile);
			updateTrees();
			setChanged();
			notifyObservers(MainMessages.FilesChanged);

			setChanged();
			notifyObservers(MainMessages.ProjectFileChanged);

			statusBar.removeMessage(id);
			lastStatusId = statusBar.displayMessage(Translator.translate("maingraphic.statusbar.openproject2", currentProject), 3000);
		} catch (final Wufi1DException.CaseException | Wufi1DException.IntegrityException e) {
			// closeProject_internal resets currentProject, so the project file is saved and
			// restored. Observers of CaseExceptionAndConsume then still see which project failed.
			final File projectTemp = currentProject;
			closeProject_internal();
			currentProject = projectTemp;
			synchronized (consumersLock) {
				consumers.put(MainMessages.CaseExceptionAndConsume, () -> openProject_internal(projectFile, false));
			}
			statusBar.removeMessage(id);
			setChanged();
			notifyObservers(MainMessages.CaseExceptionAndConsume);
		} catch (final Exception e) {
			handler.processException(e);
			currentProject = null;
			statusBar.removeMessage(id);
			setChanged();
			notifyObservers(MainMessages.ProjectFileChanged);
		} finally {
			logger.debug("openProject took {} ms", ChronoUnit.MILLIS.between(startInstant, Instant.now()));
		}
	}

	/**
	 * The check is case-sensitive, and other names are ignored without any message.
	 */
	public void openTemplate(final String fileName) {
		if (fileName.endsWith(".w2t")) {
			currentTemplate = fileName;
			setChanged();
			notifyObservers(MainMessages.OpenTemplate);
		}
	}

	public String getCurrentTemplate() {
		return currentTemplate;
	}

	public boolean hasProjectChanged() {
		return manager.hasProjectChanged();
	}

	public void closeProject() {
		if (manager.hasProjectChanged()) {
			synchronized (consumersLock) {
				consumers.put(MainMessages.SaveProjectAndConsume, this::closeProject_internal);
			}
			setChanged();
			notifyObservers(MainMessages.SaveProjectAndConsume);
		} else {
			closeProject_internal();
		}
	}

	/**
	 * Resets project and current file, fires ProjectClosed, then closes every open file
	 * recursively before clearing both file stores.
	 */
	private void closeProject_internal() {
		final File project = currentProject;

		currentProject = null;
		currentFile = null;
		manager.fireCoreEvent(CoreEvent.ProjectClosed, null);
		for (final Map.Entry<IDataLocation, IWufiData> entry : files.entrySet()) {
			// A recursive close of an earlier entry can already have removed this one from the
			// map. The containsKey check skips it, so no file is closed twice.
			if ((entry.getValue() != null) && files.containsKey(entry.getKey())) {
				closeFile(entry.getValue(), true);
			}
		}

		// Both stores are cleared even after the closes, so nothing is left over from files that
		// the loop did not reach.
		files.clear();
		fileManager.clearFiles();
		setTreeSelection(null);
		updateTrees();
		setChanged();
		notifyObservers(MainMessages.FilesChanged);

		setChanged();
		notifyObservers(MainMessages.ProjectFileChanged);
		final String spom;
		if (project == null) {
			spom = Translator.translate("maingraphic.statusbar.closeproject.noname");
		} else {
			spom = project.getAbsolutePath();
		}
		lastStatusId = statusBar.displayMessage(Translator.translate("maingraphic.statusbar.closeproject", spom), 3000);
	}

	/**
	 * Fires one CancelCalculations event for each open file.
	 */
	public void cancelCalculations() {
		for (final IWufiData data : files.values()) {
			manager.fireCoreEvent(CoreEvent.CancelCalculations, data);
		}
	}

	private void updateTrees() {
		setChanged();
		notifyObservers(MainMessages.UpdateTreeUser);

		setChanged();
		notifyObservers(MainMessages.UpdateTreeSystem);
	}

	@Nullable
	public File getCurrentProject() {
		return currentProject;
	}

	/**
	 * Stores the path as the current project before saving, even when the save then fails.
	 * ProjectFileChanged is sent whenever the path differs from the previous one, whether the save
	 * worked or not. It returns true only after a successful save.
	 */
	public boolean saveProject(final File projectfile) {
		final boolean changedFile = !Objects.equals(projectfile, currentProject);
		currentProject = projectfile;
		final long id = statusBar.displayMessage(Translator.translate("maingraphic.statusbar.saveproject1", currentProject));

		final ISaveable s = new SaveableMain(fileManager);
		final List<ISaveable> saveable = manager.getSaveablePlugins();
		saveable.add(0, s);

		final IWufiGraphPersister persister = appl.getPersister();
		boolean saved = false;
		try {
			persister.save(projectfile, saveable);
			saved = true;
			statusBar.removeMessage(id);
			lastStatusId = statusBar.displayMessage(Translator.translate("maingraphic.statusbar.saveproject2", currentProject), 3000);
			config.addUsedFile(projectfile);
			setChanged();
			notifyObservers(MainMessages.LastUsedFilesChanged);
		} catch (final Exception e) {
			statusBar.removeMessage(id);
			statusBar.displayMessage(Translator.translate("maingraphic.statusbar.saveproject.error"), 9000, DisplayIcon.ERROR_ICON);
			handler.processException(e);
		}

		if (changedFile) {
			setChanged();
			notifyObservers(MainMessages.ProjectFileChanged);
		}
		return saved;
	}

	/**
	 * The config is saved first. With unsaved project changes, exitNow is queued for the observer;
	 * otherwise the project is closed and the process exits. A missing file ends the process with
	 * -2 and a NullPointerException with -3, while other exceptions are only reported and leave
	 * the application running.
	 */
	public void exit() {
		try {
			appl.getConfigLoader().saveConfig();
			statusBar.displayMessage(Translator.translate("maingraphic.statusbar.saveconfig"), 1500);
			if (manager.hasProjectChanged()) {
				synchronized (consumersLock) {
					consumers.put(MainMessages.SaveProjectAndConsume, this::exitNow);
				}
				setChanged();
				notifyObservers(MainMessages.SaveProjectAndConsume);
			} else {
				closeProject_internal();
				exitNow();
			}
		} catch (final FileNotFoundException e) {
			handler.processException(e);
			System.exit(-2);
		} catch (final NullPointerException e) {
			handler.processException(e);
			System.exit(-3);
		} catch (final Exception e) {
			handler.processException(e);
		}
	}

	public void setMonitorId(final int monitorId) {
		appl.getMainConfig().setMonitorId(monitorId);
	}

	/**
	 * Ends the JVM at once without closing the project.
	 */
	public void exitNow() {
		System.exit(0);
	}

	@Nullable
	public IWufiData getCurrentData() {
		if (currentFile == null) {
			return null;
		}
		if (fileManager.getFiles().isEmpty()) {
			return null;
		}
		try {
			return fileManager.getDataForFile(currentFile, -1);
		} catch (final WufiException e) {
			logger.error(e.getMessage(), e);
			return files.get(currentFile);
		}
	}

	public IDataLocation getCurrentLocation() {
		return currentFile;
	}

	public File getDir() {
		return config.getDefaultDir();
	}

	public void setDir(final File dir) {
		config.setDefaultDir(dir);
	}

	public File getTemplateDir() {
		return config.getTemplateDir();
	}

	public void setTemplateDir(final File dir) {
		config.setTemplateDir(dir);
	}

	public void setFileFilter(final FileFilter fileFilter) {
		config.setDefaultFileFilter(fileFilter);
	}

	public Collection<FileFilter> getFileFilters() {
		return config.getSortedFileFilters();
	}

	public FileFilter getDefaultFileFilter() {
		return config.getDefaultFileFilter();
	}

	public boolean isUser() {
		return user;
	}

	public void setUser(final boolean isuser) {
		user = isuser;
	}

	public void saveAsTemplate(final boolean withexport) {
		final long id = statusBar.displayMessage(Translator.translate("maingraphic.statusbar.savetemplate1"));
		final TemplateCreate tc = new TemplateCreate(appl);
		tc.exportTemplate(withexport);
		statusBar.removeMessage(id);
		statusBar.displayMessage(Translator.translate("maingraphic.statusbar.savetemplate2"), 3000);
	}

	public void loadTemplate(final String template, final File file, final Component parent) {
		if (manager.hasProjectChanged()) {
			synchronized (consumersLock) {
				consumers.put(MainMessages.SaveProjectAndConsume, () -> loadTemplate_internal(template, file, parent));
			}
			setChanged();
			notifyObservers(MainMessages.SaveProjectAndConsume);
		} else {
			loadTemplate_internal(template, file, parent);
		}
	}

	/**
	 * Closes the project and opens the file. A null currentFile after addFile means nothing was
	 * opened, because the close had just reset it. The template is then applied to the data of the
	 * current file, and the trees are updated whether that succeeds or fails.
	 */
	private void loadTemplate_internal(final String template, final File file, final Component parent) {
		closeProject_internal();
		addFile(file);
		if (currentFile == null) {
			// addFile has already reported why the file did not open
			return;
		}

		final long id = statusBar.displayMessage(Translator.translate("maingraphic.statusbar.applytemplate1"));
		final IWufiGraphTemplateManager man = appl.getTemplateManager();
		final IWufiData dat = files.get(currentFile);
		try {
			man.applyTemplate(template, parent, dat);
			statusBar.removeMessage(id);
			statusBar.displayMessage(Translator.translate("maingraphic.statusbar.applytemplate2"), 3000);
		} catch (final Exception e) {
			statusBar.removeMessage(id);
			statusBar.displayMessage(Translator.translate("maingraphic.statusbar.templateerror"), 9000);
			handler.processException(e);
		}
		updateTrees();
	}

	/**
	 * Without a panel for the selection, nothing is printed and no status message is shown.
	 */
	public void printSelected() {
		if (currentPanel == null) {
			return;
		}
		ExportUtilities.printComponent(currentPanel, handler);
		statusBar.displayMessage(Translator.translate("maingraphic.statusbar.print"), 3000);
	}

	public void definePaper() {
		ExportUtilities.definePaper();
	}

	public void printAll() {

	}

	/**
	 * True only for a known location whose data reports that it has data.
	 */
	public boolean fileAvailable(final IDataLocation dataLocation) {
		if (dataLocation == null) {
			return false;
		}

		final IWufiData data = files.get(dataLocation);
		return data != null && data.hasData();
	}

	public int getDisplayTime() {
		return config.getDisplayTime();
	}

	public void showOnlineConfig(final JFrame parent) {
		final OnlineConfig cfg = new OnlineConfig(config, manager, handler);
		cfg.showModal(parent);
	}

	public void setStatusBar(final IStatusBar statusBar) {
		this.statusBar = statusBar;
	}

	public List<File> getLastUsedFiles() {
		return config.getLastUsedFiles();
	}

	public void addLastUsedFile(final File file) {
		config.addUsedFile(file);
	}

	/**
	 * Reacts only to String notifications from the config: "usedfiles" is passed on as
	 * LastUsedFilesChanged, and "displayTime" sets the status bar wait time. Any other value is
	 * ignored.
	 */
	@Override
	public void update(final Observable o, final Object arg) {
		if (arg instanceof String) {
			if (Objects.equals("usedfiles", arg)) {
				setChanged();
				notifyObservers(MainMessages.LastUsedFilesChanged);
			} else if (Objects.equals("displayTime", arg)) {
				statusBar.setWaitTime(config.getDisplayTime());
			}
		}
	}

	/**
	 * Dispatches the standard export actions by their action command. After a picture export, the
	 * file returned by the export becomes the default directory.
	 */
	private void standardAction(final ActionEvent e) {
		if (Objects.equals(STANDARD_PRINT, e.getActionCommand())) {
			printSelected();
		} else if (Objects.equals(STANDARD_PICTURE, e.getActionCommand())) {
			if (currentPanel == null) {
				return;
			}
			final File s = ExportUtilities.pictureExportComponent(currentPanel, handler, config.getDefaultDir());
			config.setDefaultDir(s);
		}
	}
}
