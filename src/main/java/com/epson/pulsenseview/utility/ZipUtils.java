/*
 * Packs the listed files into one zip archive at outPath, naming entries by list position instead
 * of by file name. Failures are printed and swallowed, so the method returns normally whether or
 * not every file made it in.
 */
package com.epson.pulsenseview.utility;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipUtils
{
    public static void compress(List<String> src, String outPath)
    {
        byte[] buf = new byte[1024];

        ZipOutputStream zipOut = null;

        try
        {
            zipOut = new ZipOutputStream(new FileOutputStream(outPath));
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
            // Nothing is written if the output file cannot be created.
            return;
        }

        try
        {
            for (int ii = 0;ii < src.size();ii++)
            {
                int len;

                // A missing input file ends the loop through the catch below, but entries already
                // written are kept because the archive is still closed in finally.
                InputStream in = new FileInputStream(src.get(ii));
                try
                {

                // Index 0 becomes "00.txt", 7 becomes "07.txt", 123 becomes "123.txt"; original
                // names and extensions are not kept.
                ZipEntry entry = new ZipEntry(String.format("%02d.txt",ii) );
                zipOut.putNextEntry(entry);
                while ( ( len = in.read( buf ) ) != -1 )
                {
                    zipOut.write( buf, 0, len );
                }

                }
                finally
                {
                    in.close();
                }
                zipOut.closeEntry();
            }
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        finally
        {
            try
            {
                // Closing the stream writes the zip's central directory, so skipping this would
                // leave an incomplete archive.
                zipOut.close();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
    }

}
