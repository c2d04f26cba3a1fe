package ai.dao;

import ai.core.AiGlobalDB;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * A pool whose items outlive the process: they are kept serialized in
 * ai_pool_item under the pool's name. Returned items are held back until
 * flush(), so a run does not take them again.
 */
public class PersistentPool<T extends Serializable> implements Pool<T> {
	protected String connName = AiGlobalDB.defaultDB;

	private String name;
	private Queue<T> returned = new ConcurrentLinkedQueue<T>();

	public PersistentPool(String name) {
		this.name = name;
	}

	@Override
	@SuppressWarnings("unchecked")
	public Collection<T> take(int max) throws IOException {
		List<T> result = new ArrayList<T>();
		try (IConn conn = new Conn(this.connName)) {
			// Oldest rows first by id, at most max of them; a max of 0 yields an empty result.
			PreparedStatement ps = conn.prepareStatement("select id, item from ai_pool_item where pool=? order by id limit ?");
			ps.setString(1, this.name);
			ps.setInt(2, max);
			ResultSet rs = ps.executeQuery();
			PreparedStatement del = conn.prepareStatement("delete from ai_pool_item where id=?");
			while (rs.next()) {
				T item;
				// An item that cannot be read throws before its row is deleted.
				try (ObjectInputStream in = new ObjectInputStream(rs.getBinaryStream(2))) {
					item = (T) in.readObject();
				}
				// The item counts as taken only when this delete removes its row; 0 rows means it
				// is skipped.
				del.setLong(1, rs.getLong(1));
				// another taker may have been faster
				if (del.executeUpdate() == 1) {
					result.add(item);
				}
			}
		} catch (SQLException | ClassNotFoundException e) {
			throw new IOException(e);
		}
		return result;
	}

	@Override
	public void returnItem(T item) {
		// Kept in memory only until flush(), so take() cannot hand it out again meanwhile.
		this.returned.add(item);
	}

	/**
	 * Writes the returned items back into the pool's table
	 */
	public void flush() throws IOException {
		try (IConn conn = new Conn(this.connName)) {
			PreparedStatement ps = conn.prepareStatement("insert into ai_pool_item (pool, item) values (?, ?)");
			for (T item : this.returned) {
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				// Each item gets its own stream, so take() can read any row on its own.
				try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
					out.writeObject(item);
				}
				ps.setString(1, this.name);
				ps.setBytes(2, bytes.toByteArray());
				ps.executeUpdate();
				// Dropped only after its row is written, so an item whose insert fails stays
				// queued; removing while iterating is allowed on a ConcurrentLinkedQueue.
				this.returned.remove(item);
			}
		} catch (SQLException e) {
			throw new IOException(e);
		}
	}
}
