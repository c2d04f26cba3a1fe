/*
 * Gives random access to the lines of one text entry inside a zip archive by copying that entry
 * once to a file in the JVM temp directory and indexing the byte offset where each line starts.
 * The constructor reuses an existing copy when its size matches the entry and its timestamp is not
 * older, and otherwise extracts a fresh one. It then scans the copy in memory-mapped chunks to
 * fill the offset list. getLine uses neighbouring offsets to read only that line's bytes through
 * its own FileChannel and decodes them with the configured charset. A read-write lock lets getLine
 * calls run together while cleanupTempFile and close wait for them, and a lazily created shared
 * instance is closed by a shutdown hook.
 */
package ai.utils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.nio.file.attribute.FileTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 高效的ZIP文件行读取器，支持并发读取，采用JVM内存映射临时文件
 * 
 * 特点：
 * 1. 首次使用时解压到JVM临时目录
 * 2. 程序正常退出时持久保留
 * 3. 线程安全，支持并发读取
 */
public final class MatrixRowReader implements Closeable {
    // 成员变量
    private final Charset charset;
    /**
     * The path depends only on the entry name, so readers of same-named entries, even from
     * different archives, use one temp file.
     */
    private final Path tempFile;
    /**
     * Holds the starting byte offset of each line in ascending order; index i is line i+1. It is
     * filled only during construction.
     */
    private final List<Long> lineOffsets;
    private final long fileSize;
    /**
     * This is the exclusive end of the last line: fileSize, or the position of a final '\n' when
     * the file ends with one.
     */
    private long lastLineEnd; // 最后一行的行尾(不含末尾换行)
    /**
     * The read lock covers size and getLine, and the write lock covers cleanupTempFile and close.
     */
    private final ReadWriteLock lock = new ReentrantReadWriteLock();
    
    // 全局单例相关
    private static volatile MatrixRowReader globalInstance;
    /**
     * Serves as the monitor for creating and clearing globalInstance.
     */
    private static final Object instanceLock = new Object();
    
    static {
        // 添加平滑退出处理器（JVM监听）
        Runtime.getRuntime().addShutdownHook(new Thread(new Runnable() {
            public void run() {
                if (globalInstance != null) {
                    try {
                        globalInstance.close();
                    } catch (IOException e) {
                        System.err.println("Error closing global ZipLineReader: " + e.getMessage());
                    }
                }
            }
        }));
    }
    
    /**
     * 构造方法，支持并发读取
     * 
     * @param zipPath ZIP文件路径
     * @param entryName ZIP文件内实体名称
     * @param charset 字符编码
     */
    public MatrixRowReader(Path zipPath, String entryName, Charset charset) throws IOException {
        this.charset = charset;
        // For entry "sv.csv" the path is <tmpdir>/matrix-reader-sv.csv.tmp; the copy is kept after
        // the program exits.
        this.tempFile = generateTempFilePath(entryName);
        
        // 首次解压（确保解压完成）
        if (!isFileComplete(zipPath, entryName)) {
            // A missing, differently sized or older copy is overwritten by a fresh extraction.
            extractZipEntry(zipPath, entryName);
        }
        this.fileSize = Files.size(tempFile);
        this.lineOffsets = new ArrayList<Long>();
        // This must run after fileSize and lineOffsets are assigned, because the scan reads both.
        buildIndex();
    }
    
    /**
     * 生成临时文件路径（基于实体名称，确保相同实体生成相同临时文件）
     */
    private Path generateTempFilePath(String entryName) {
    	Path tempDir = Paths.get(System.getProperty("java.io.tmpdir"));
        // 用临时目录+实体名称命名
        return tempDir.resolve("matrix-reader-" + entryName + ".tmp");
    }
    
    /**
     * 检查临时文件是否完整（存在且ZIP未更新）
     */
    private boolean isFileComplete(Path zipPath, String entryName) throws IOException {
        // When the copy does not exist, no archive is opened at all.
        if (!Files.exists(tempFile)) {
            return false;
        }
        
        // 检查ZIP文件是否有更新
        ZipFile zf = new ZipFile(zipPath.toFile());
        try {
        	ZipEntry entry = zf.getEntry(entryName);
            if (entry == null) {
                return false;
            }
            
            // 比较文件大小和修改时间
            long zipEntrySize = entry.getSize();
            long tempFileSize = Files.size(tempFile);
            
            if (zipEntrySize != tempFileSize) {
                return false;
            }
            
            // 检查ZIP条目修改时间是否晚于临时文件
            long zipEntryTime = entry.getTime();
            long tempFileTime = Files.getLastModifiedTime(tempFile).toMillis();
            
            // The extractor stamps the copy with the entry's own time, so a fresh copy passes this
            // check through equality.
            return tempFileTime >= zipEntryTime;
        } finally {
            zf.close();
        }
    }
    
    /**
     * 提取ZIP文件内指定实体到临时文件
     */
    private void extractZipEntry(Path zipPath, String entryName) throws IOException {
        ZipFile zf = new ZipFile(zipPath.toFile());
        try {
        	ZipEntry entry = zf.getEntry(entryName);
            if (entry == null) {
                // A missing entry fails the constructor with this exception before any temp file
                // is written.
                throw new FileNotFoundException("Entry not found in zip: " + entryName);
            }
            
            // 确保父目录存在
            Files.createDirectories(tempFile.getParent());
            
            // 复制文件内容到临时文件
            InputStream in = new BufferedInputStream(zf.getInputStream(entry));
            try {
                // Files.newOutputStream by default creates or truncates, so a stale copy is fully
                // replaced.
                OutputStream out = new BufferedOutputStream(Files.newOutputStream(tempFile));
                try {
                    byte[] buf = new byte[8192];
                    int len;
                    while ((len = in.read(buf)) != -1) {
                        out.write(buf, 0, len);
                    }
                } finally {
                    out.close();
                }
            } finally {
                in.close();
            }
            
            // 设置最后修改时间与ZIP条目一致
            Files.setLastModifiedTime(tempFile, FileTime.fromMillis(entry.getTime()));
        } finally {
            zf.close();
        }
    }
    
    /**
     * 获取全局单例实例（初始化指定ZIP块）
     * 
     * @param zipPath ZIP文件路径
     * @param entryName ZIP文件内实体名称
     * @param charset 字符编码
     * @return 全局单例实例
     */
    public static MatrixRowReader getGlobalInstance(Path zipPath, String entryName, Charset charset) {
    	// This uses double-checked locking on the volatile field. The arguments matter only for
    	// the first successful call; later calls return the existing reader even if they name
    	// another archive or entry.
    	if (globalInstance == null) {
            synchronized (instanceLock) {
                if (globalInstance == null) {
                    try {
                        globalInstance = new MatrixRowReader(zipPath, entryName, charset);
                    } catch (IOException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
        return globalInstance;
    }
    
    /**
     * 获取全局单例实例（不指定块，需要先调用上面的方法初始化）
     */
    public static MatrixRowReader getGlobalInstance() {
        // Returns null until the overload with arguments succeeds, and again after
        // closeGlobalInstance.
        return globalInstance;
    }
    
    /**
     * 关闭全局单例
     */
    public static void closeGlobalInstance() throws IOException {
        if (globalInstance != null) {
            synchronized (instanceLock) {
                if (globalInstance != null) {
                    globalInstance.close();
                    // Clearing the field lets the next getGlobalInstance call with arguments build
                    // a new reader.
                    globalInstance = null;
                }
            }
        }
    }
    
    /**
     * 手动清理临时文件（谨慎使用）
     */
    public void cleanupTempFile() throws IOException {
        // The write lock waits for in-progress getLine calls. Later calls then fail when opening
        // the channel, because the index still lists lines whose bytes are gone.
        lock.writeLock().lock();
        try {
            Files.deleteIfExists(tempFile);
        } finally {
            lock.writeLock().unlock();
        }
    }
    
    /**
     * 清理所有临时文件（程序启动时可调用）
     */
    public static void cleanupAllTempFiles() throws IOException {
    	File tempDir = new File(System.getProperty("java.io.tmpdir"));
        File[] files = tempDir.listFiles();
        if (files == null) {
        	return;
        }
        
        for (int i = 0; i < files.length; i ++) {
        	File file = files[i];
        	// 匹配应用的临时文件前缀
            if (file.getName().startsWith("matrix-reader-")) {
                try {
                    // File.delete reports failure by returning false, which is ignored; this also
                    // removes copies that live readers still index.
                    file.delete();
                } catch (Exception e) {
                    e.printStackTrace();
                    // 忽略无法删除的文件
                }
            }
        }
    }
    
    /**
     * 获取文件总行数
     */
    public long size() {
        lock.readLock().lock();
        try {
            // The count is the number of recorded line starts: for "a\nbc\n" that is 2, because a
            // trailing newline does not start a new line.
            return lineOffsets.size();
        } finally {
            lock.readLock().unlock();
        }
    }
    
    /**
     * 获取文件总列数（按第一行计算）
     */
    public int getColumnDimension() throws IOException {
    	// 从内存索引表中取第一行读取
        if (size() > 0) {
            // For a first line of "1.0,2.0,3.0" the result is 3; -1 is returned when the file has
            // no lines.
            String line = getLine(1);
            return line.split(",").length;
        }
        return -1;
    }
    
    /**
     * 读取指定行号的内容（1基索引）
     * 
     * @param lineNumber 行号（从1开始）
     * @return 行内容
     */
    public String getLine(long lineNumber) throws IOException {
        lock.readLock().lock();
        try {
            // size() takes the read lock again, which the reentrant lock allows on the same
            // thread.
            if (lineNumber < 1 || lineNumber > size()) {
                throw new IndexOutOfBoundsException("lineNumber out of range: " + lineNumber);
            }
            
            int idx = (int) (lineNumber - 1);
            long start = lineOffsets.get(idx);
            long endExclusive; // 行尾(不含换行)
            if (idx == lineOffsets.size() - 1) {
                // 最后一行到文件末尾
                endExclusive = lastLineEnd;
            } else {
                // 当前行到下一行的前一字节
                endExclusive = lineOffsets.get(idx + 1) - 1;
            }
            
            // 处理可能的\r（Windows行尾）
            if (endExclusive > start) {
                // A separate channel is opened for each call, so concurrent readers never share a
                // channel position.
                FileChannel ch = FileChannel.open(tempFile, StandardOpenOption.READ);
                try {
                    ch.position(endExclusive - 1);
                    ByteBuffer buf = ByteBuffer.allocate(1);
                    ch.read(buf);
                    buf.flip();
                    
                    int last = buf.get() & 0xFF;
                    // A CRLF line ending leaves '\r' just before the '\n'; dropping it makes
                    // Windows and Unix lines read the same.
                    if (last == '\r') {
                        endExclusive -= 1;
                    }
                } finally {
                    ch.close();
                }
            }
            
            // An empty line, such as the middle of "a\n\nb", gives length 0 and decodes to an
            // empty string.
            long len = Math.max(0, endExclusive - start);
            byte[] data = new byte[(int) len];
            // Line boundaries are found as 0x0A bytes, and the charset is applied only after the
            // slice is cut.
            FileChannel ch = FileChannel.open(tempFile, StandardOpenOption.READ);
            try {
            	// 定位读取位置
                ch.position(start);
                // 初始化缓冲头指针：0，尾指针：len，跳出准备好的字节数组
                ByteBuffer buf = ByteBuffer.wrap(data);
                // 完成数据读取
                ch.read(buf);
            } finally {
                ch.close();
            }
            // 按指定字符集转换为字符串
            return new String(data, charset);
        } finally {
            lock.readLock().unlock();
        }
    }
    
    /**
     * Taking and releasing the write lock makes close return only after current readers finish. No
     * file or channel is held, and the temp copy stays on disk.
     */
    @Override
    public void close() throws IOException {
        lock.writeLock().lock();
        lock.writeLock().unlock();
    }
    
    private void buildIndex() throws IOException {
        // An empty file leaves the offset list empty, so size() is 0 and getLine rejects every
        // line number.
        lastLineEnd = fileSize;
        if (fileSize == 0) {
            return;
        }
        // 记录第一行起始位置为0
        lineOffsets.add(0L);
        
        // 采用内存映射读取（支持大文件）
        FileChannel ch = FileChannel.open(tempFile, StandardOpenOption.READ);
        try {
            // Mapping in 8 MB windows keeps each mapped region small, whatever the total file
            // size.
            final int MAP_CHUNK = 8 * 1024 * 1024; // 每段映射大小8MB
            long position = 0L;
            
            while (position < fileSize) {
                long size = Math.min(MAP_CHUNK, fileSize - position);
                
                // 创建内存映射缓冲
                ByteBuffer buf = ch.map(FileChannel.MapMode.READ_ONLY, position, size);
                while (buf.hasRemaining()) {
                    // buf.get() has already advanced, so the byte just read sits at position - 1
                    // within this window.
                    int b = buf.get() & 0xFF;
                    if (b == '\n') {
                        // 换行之后的下一行起始偏移 = 当前段起点 + 缓冲区当前位置
                        long newlinePos = position + buf.position() - 1; // '\n' 所在的绝对位置
                        long nextLineStart = newlinePos + 1;
                        
                        // A '\n' that is the file's final byte starts no new line; it only
                        // shortens the last line to end before it.
                        if (nextLineStart < fileSize) {
                            lineOffsets.add(nextLineStart);
                        } else {
                            lastLineEnd = newlinePos;
                        }
                    }
                }
                
                // Windows are consecutive and do not overlap, so every byte is examined exactly
                // once.
                position += size;
            }
        } finally {
            ch.close();
        }
    }
    
    /**
     * 测试程序
     */
    public static void main(String[] args) throws Exception {
        // Demo that opens the shared reader and reads ten random lines concurrently, one thread
        // per line.
        Path zip = Paths.get("D:/Workspaces/PythonProject/ETL/svd/embedding_4.zip");
        String entry = "sv.csv";
        Charset cs = StandardCharsets.UTF_8;
        
        System.out.println("Creating first instance...");
        final MatrixRowReader reader1 = MatrixRowReader.getGlobalInstance(zip, entry, cs);
        System.out.println("Total lines: " + reader1.size());
        
        // 随机数分布在一定范围内
        Random random = new Random();
        int startLine = 1;
        // Picks are limited to the first 6,000,000 lines; a file with no lines makes nextInt(0)
        // throw.
        int endLine = Math.min(6000000, (int) reader1.size());
        // 并发读取的线程数
        int n = 0;
        List<Thread> threads = new ArrayList<Thread>();
        while (n ++ < 10) {
        	// For endLine 100 the picked line number ranges from 1 to 100 inclusive.
        	final int lineNumber = random.nextInt(endLine - startLine + 1) + startLine;
        	Thread t = new Thread(new Runnable() {
                public void run() {
                	long start = System.currentTimeMillis();
                    try {
                    	String line = reader1.getLine(lineNumber);
                    	// Printed lines are cut to their first 100 characters.
                    	if (line.length() > 100) {
                    		line = line.substring(0, 100);
                    	}
                        System.out.println("Line " + lineNumber + " " + line + " Time: " + (System.currentTimeMillis() - start));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            });
            
            t.start();
            threads.add(t);
        }
        
        // Joining every thread keeps the closing message from printing before all reads are done.
        for (Thread t : threads) {
            try {
                t.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        
        // 注意：临时文件将被保留
        
        System.out.println("\nDemo completed. Check temp directory for persistent files.");
    }
}
