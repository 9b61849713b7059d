/*
 * Walks a tree of resource paths depth-first and hands each accepted file to a subclass. walkDir
 * asks the subclass for a directory's entries and sorts them into a file bucket and a directory
 * bucket. It visits the files whose whole path matches the mashup file pattern, then, when
 * recursive, walks each subdirectory the same way. Subclasses supply the listing and the per-file
 * action. The comparator and the recursive flag are read on every walk, so set them before calling
 * walkDir.
 */
package com.obbenor.sic.servlet;

import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.TreeSet;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

public abstract class AbstractResourceVisitor
{

   private static final Logger log            =
       Logger.getLogger(AbstractResourceVisitor.class);

   /**
    * Index into the two-element array from createBuckets; files go in slot 0 and directories in
    * slot 1.
    */
   private static final int    DIRS_BUCKET    = 1;

   private static final int    FILES_BUCKET   = 0;

   private boolean             recursive      = true;

   private Pattern             pattern        = Pattern.compile(SICConstants.MASHUP_CFG_FILE_PATTERN);

   protected Comparator        comparator;

   public AbstractResourceVisitor()
   {
   }

   public abstract Collection getResourcePaths(String dirPath);

   protected boolean isDir(String path)
   {
      return path.endsWith("/");
   }

   protected abstract void visitFile(String path);

   /**
    * Each subdirectory re-enters walkDir, so the walk goes as deep as the listings go.
    */
   private void processDirs(Collection dirs)
   {
      String dir = null;
      Iterator iter = dirs.iterator();
      while (iter.hasNext())
      {
         dir = (String) iter.next();
         walkDir(dir);
      }
   }

   /**
    * Files that fail acceptFile are logged as warnings and skipped rather than visited.
    */
   private void processFiles(Collection files)
   {
      String file = null;
      Iterator iter = files.iterator();
      while (iter.hasNext())
      {
         file = (String) iter.next();
         if (!acceptFile(file))
         {
            log.warn("# skip mashupxml file=" + file);
            continue;
         }
         visitFile(file);
      }
   }

   private Collection[] getFilesDirs(Collection resourcePaths)
   {

      Collection[] buckets = createBuckets();

      String path = null;
      Iterator iter = resourcePaths.iterator();
      while (iter.hasNext())
      {
         path = (String) iter.next();
         if (isDir(path))
         {
            if (log.isDebugEnabled())
               log.debug("#dir path=" + path);
            buckets[DIRS_BUCKET].add(path);
         }
         else
         {
            if (log.isDebugEnabled())
               log.debug("#file path=" + path);
            buckets[FILES_BUCKET].add(path);
         }
      }

      return buckets;

   }

   /**
    * Files of a directory are visited before any of its subdirectories, and a null listing
    * silently ends the walk for that directory.
    */
   public void walkDir(String dirPath)
   {
      if (log.isDebugEnabled())
         log.debug("> dirPath=" + dirPath);

      Collection resourcePaths = getResourcePaths(dirPath);
      if (resourcePaths == null)
         return;

      Collection[] buckets = getFilesDirs(resourcePaths);
      processFiles(buckets[FILES_BUCKET]);
      if (isRecursive())
         processDirs(buckets[DIRS_BUCKET]);
   }

   public boolean isRecursive()
   {
      return recursive;
   }

   public void setRecursive(boolean recursive)
   {
      this.recursive = recursive;
   }

   /**
    * Uses matches(), so the whole path must fit the pattern, not just part of it; a null pattern
    * accepts every file.
    */
   protected boolean acceptFile(String path)
   {
      if (this.pattern == null)
         return true;
      return pattern.matcher(path).matches();
   }

   public void setComparator(Comparator comparator)
   {
      this.comparator = comparator;
   }

   /**
    * Builds fresh TreeSets on each call, so entries come out sorted and duplicate paths collapse;
    * without a comparator they use String natural order.
    */
   protected Collection[] createBuckets()
   {
      Collection[] buckets = new Collection[2];
      for (int i = 0; i < buckets.length; i++)
         if (comparator != null)
            buckets[i] = new TreeSet(comparator);
         else
            buckets[i] = new TreeSet();
      return buckets;
   }
}
