/*
 * Walks the web application's resources through the ServletContext and loads each matching XML
 * file as a mashup definition.
 */
package com.obbenor.sic.servlet;

import com.obbenor.ui.web.framework.SCUIException;
import com.obbenor.ui.web.framework.helpers.SCUIMashupHelper;

import java.util.Collection;

import javax.servlet.ServletContext;

import org.apache.log4j.Logger;

public class ServletContextResourceVisitor extends AbstractResourceVisitor
{

   private static final Logger log = Logger.getLogger(ServletContextResourceVisitor.class);

   private ServletContext      context;

   public ServletContextResourceVisitor(ServletContext context, boolean recursive)
   {
      this.context = context;
      setRecursive(recursive);
   }

   public Collection getResourcePaths(String dirPath)
   {
      // ServletContext.getResourcePaths marks subdirectories with a trailing slash, which isDir
      // relies on, and returns null when nothing is under the path.
      return context.getResourcePaths(dirPath);
   }

   protected void visitFile(String path)
   {
      log.info("#loadMashupXml path=" + path);
      try
      {
         SCUIMashupHelper.loadMashupXml(path, context);
      }
      catch (SCUIException e)
      {
         // A failed load is logged and the walk continues with the next file.
         log.warn(e);
      }
   }
}
