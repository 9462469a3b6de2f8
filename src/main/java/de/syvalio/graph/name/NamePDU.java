package de.syvalio.graph.name;

import de.syvalio.util.OSUtil;

import java.util.Hashtable;
import java.util.Objects;

import javax.naming.Context;
import javax.naming.Name;
import javax.naming.Reference;
import javax.naming.Referenceable;
import javax.naming.StringRefAddr;
import javax.naming.spi.ObjectFactory;

/**
 * The name of a running instance, stored in the JNDI table under the process id. Two entries are
 * equal when they belong to the same process.
 */
public class NamePDU implements Referenceable {

	private static final String NAME = "name";
	private static final String PID = "pid";

	private final String pid;
	private String name;

	/**
	 * @param name the name of this process
	 */
	public NamePDU(String name) {
		this(name, Long.toString(OSUtil.getPID()));
	}

	private NamePDU(String name, String pid) {
		this.name = name;
		this.pid = pid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPID() {
		return pid;
	}

	/**
	 * The reference holds name and pid, and names {@link Factory} to build the entry again.
	 */
	@Override
	public Reference getReference() {
		Reference reference = new Reference(NamePDU.class.getName(), Factory.class.getName(), null);
		reference.add(new StringRefAddr(NAME, name));
		reference.add(new StringRefAddr(PID, pid));
		return reference;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		return obj instanceof NamePDU && Objects.equals(pid, ((NamePDU) obj).pid);
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(pid);
	}

	@Override
	public String toString() {
		return name;
	}

	/**
	 * Builds a NamePDU from its stored reference when the naming context looks it up.
	 */
	public static class Factory implements ObjectFactory {

		@Override
		public Object getObjectInstance(Object obj, Name name, Context nameCtx, Hashtable<?, ?> environment) {
			if (obj instanceof Reference && NamePDU.class.getName().equals(((Reference) obj).getClassName())) {
				final Reference reference = (Reference) obj;
				return new NamePDU((String) reference.get(NAME).getContent(), (String) reference.get(PID).getContent());
			}
			return null;
		}
	}
}
