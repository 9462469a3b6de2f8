/*
 * Keeps a table of Referenceable values in a JNDI file-system context rooted at a "names"
 * directory under FindPath.getWufiGraphPath(), so entries live on disk rather than in memory. put,
 * get, remove and values all go through that one context, and each does nothing (returning null or
 * an empty collection) when the constructor could not create it. values() also reconciles an
 * observable list for UI code, and size() is built on values(), so size() refreshes that list too.
 */
package de.syvalio.graph.name;

import com.sun.jndi.fscontext.RefFSContextFactory;

import de.syvalio.util.FindPath;

import java.io.IOException;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Objects;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

import javax.naming.Binding;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NameAlreadyBoundException;
import javax.naming.NameNotFoundException;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.Referenceable;

import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class uses javax.naming with a file system context to perform lookup's for a given key and values.
 *
 * @param <E> the type of instances to store
 */
public class JNDITable<E extends Referenceable> {

	private static final Logger logger = LoggerFactory.getLogger(JNDITable.class);
	
	/**
	 * Resolved once when the class loads, so every instance shares this directory.
	 */
	private static final Path names = FindPath.getWufiGraphPath().resolve("names");

	/**
	 * Null when InitialContext creation failed; each table method checks this before using the
	 * context.
	 */
	@Nullable
	private final Context context;

	private final ObservableList<E> list = FXCollections.observableArrayList();

	public JNDITable() {
		// create the initial context
		final Hashtable<Object, Object> props = new Hashtable<>(3);
		props.put(Context.INITIAL_CONTEXT_FACTORY, RefFSContextFactory.class.getCanonicalName());
		// Creates the root directory before the provider URL is built; a failure is only logged
		// and construction goes on.
		if (!Files.exists(names)) {
			try {
				Files.createDirectories(names);
			} catch (IOException e) {
				logger.error(e.getMessage(), e);
			}
		}
		props.put(Context.PROVIDER_URL, names.toUri().toString());
		InitialContext initialContext = null;
		try {
			initialContext = new InitialContext(props);
		} catch (NamingException e) {
			logger.error(e.getMessage(), e);
		}
		context = initialContext;
	}

	/**
	 * Reads the old value first, then binds the key; if the name is already bound, rebind replaces
	 * the entry. Returns the value seen before the write, or null if there was none.
	 */
	public synchronized E put(String key, E value) {
		final E previous = get(key);
		if (context != null) {
			try {
				context.bind(key, value.getReference());
			} catch (NameAlreadyBoundException ex) {
				try {
					context.rebind(key, value);
				} catch (NamingException e) {
					logger.error(e.getMessage(), e);
				}
			} catch (NamingException e) {
				logger.error(e.getMessage(), e);
			}
		}
		return previous;
	}

	@Nullable
	public synchronized E get(String key) {
		if (context != null) {
			try {
				// Lookup errors other than a missing name are logged and also yield null, so
				// callers cannot tell them from an absent key.
				Object l = context.lookup(key);
				return cast(l);
			} catch (NameNotFoundException e) {
				return null;
			} catch (NamingException e) {
				logger.error(e.getMessage(), e);
				return null;
			}
		} else {
			return null;
		}
	}

	@SuppressWarnings("unchecked")
	private E cast(Object object) {
		return (E) object;
	}

	public synchronized int size() {
		return values().size();
	}

	public synchronized E remove(String key) {
		final E previous = get(key);
		if (context != null)
			try {
				context.unbind(key);
			} catch (NamingException | NullPointerException e) {
				logger.error(e.getMessage(), e);
			}
		return previous;
	}

	public synchronized Collection<E> values() {
		final Collection<E> val = new ArrayList<>(10);
		if (context != null) {
			try {
				// Lists the root of the context, skipping the entry named ".bindings".
				final NamingEnumeration<Binding> e = context.listBindings("");
				while (e.hasMoreElements()) {
					final Binding bind = e.nextElement();
					if (!Objects.equals(".bindings", bind.getName()))
						val.add(cast(bind.getObject()));
				}
			} catch (NamingException e) {
				logger.error(e.getMessage(), e);
			}
		}
		// Updates the observable list without clearing it. With list [A, B] and bindings [B, C],
		// retainAll leaves [B], the copy minus the list is [C], and addAll gives [B, C], so
		// existing entries keep their order.
		final ArrayList<E> l = new ArrayList<>(val);
		list.retainAll(val);
		l.removeAll(list);
		list.addAll(l);
		return val;
	}

	public ObservableList<E> getList() {
		return list;
	}

	@SuppressWarnings("null")
	public void cleanUp() {
		try {
			// Deletes each file as it is visited and each directory after its contents, ending
			// with the names directory itself; failures are logged.
			Files.walkFileTree(names, new SimpleFileVisitor<Path>() {
				@Override
				public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) throws IOException {
					Files.deleteIfExists(file);
					return FileVisitResult.CONTINUE;
				}

				@Override
				public FileVisitResult postVisitDirectory(Path dir, IOException exc) throws IOException {
					Files.deleteIfExists(dir);
					return FileVisitResult.CONTINUE;
				}
			});
		} catch (IOException e) {
			logger.error(e.getMessage(), e);
		}
	}

}
