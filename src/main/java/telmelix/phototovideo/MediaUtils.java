package telmelix.phototovideo;

import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;

public class MediaUtils {

    /**
     * Saves the bitmap as image_<pos>.jpg at quality 90. Saving the same pos again replaces the
     * earlier file. Write errors are only printed.
     */
    public static void saveImage(Bitmap finalBitmap, int pos) {
        File myDir = new File(AppConfig.Environment_DIRECTORY +"/"
                + AppConfig.APP_FOLDER + "/"
                + AppConfig.IMAGE_FOLDER_NAME + "/"
        );
        myDir.mkdirs();
        String fname = "image_" + pos + ".jpg";
        File file = new File(myDir, fname);
        if (file.exists())
            file.delete();
        try (FileOutputStream out = new FileOutputStream(file)) {
            finalBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs ffmpeg to build an H.264 video from the images matched by the input pattern.
     *
     * @param imagePattern    input image pattern
     * @param secondsPerImage seconds each image is shown
     * @param videoPath       output video path
     */
    public static void createSlideshowVideo(String imagePattern, int secondsPerImage, String videoPath) {
        Process p = null;
        try {
            String[] command = {"/data/data/telmelix.phototovideo/ffmpeg"
                    , "-framerate"
                    , "1/" + secondsPerImage
                    , "-i"
                    , imagePattern

                    , "-c:v"
                    , "libx264"
                    ,"-pix_fmt", "yuv420p"

                    // 30 fps output scaled to 320x240
                    , "-r", "30", "-vf", "scale=320:240"
                    ,videoPath
                    };

            ProcessBuilder builder = new ProcessBuilder(command);
            // Merging stderr into stdout means one reader drains all of ffmpeg's output. Without
            // this, a full stderr pipe could block the process.
            builder.redirectErrorStream(true);
            p = builder.start();
            p.getOutputStream();
            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    p.getInputStream()));
            String line;
            Log.v("vbvb", "---Starting FFMPEG---");
            // readLine returns null only when ffmpeg closes its output, so this loop waits for the
            // encode to end.
            while ((line = reader.readLine()) != null) {
                Log.v("vbvb", "---" + line + "---");
            }
            Log.v("vbvb", "---Ending FFMPEG---");

        } catch (IOException e) {
            e.printStackTrace();
        }
        // destroy() runs after the output has been read through, and also after an IOException.
        if (p != null)
            p.destroy();
    }

    /**
     * Runs ffmpeg to build an H.264 video from images with an audio track.
     *
     * @param imagePattern      input image pattern
     * @param secondsPerImage   seconds each image is shown
     * @param audioStartSeconds start offset in the audio, in seconds
     * @param audioIn           input audio path
     * @param videoOut          output video path
     */
    public static void createVideoWithAudio(String imagePattern, int secondsPerImage, int audioStartSeconds, String audioIn, String videoOut){
        Process p = null;

        try {
            String[] commands = {"/data/data/telmelix.phototovideo/ffmpeg"
                    , "-framerate", "1/" + secondsPerImage
                    ,"-i",imagePattern
                    ,"-ss", audioStartSeconds+""
                    ,"-i", audioIn
                    ,"-c:v", "libx264"
                    ,"-pix_fmt", "yuv420p"

                    // 30 fps output scaled to 320x240
                    , "-r", "30", "-vf", "scale=320:240"
                    ,"-strict", "-2"

                    // ensure that the output is only as long as the shortest input file
                    , "-shortest"
                    ,videoOut};

            ProcessBuilder builder = new ProcessBuilder(commands);
            builder.redirectErrorStream(true);
            p = builder.start();
            p.getOutputStream();
            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    p.getInputStream()));
            String line;
            Log.v("vbvb", "---Starting FFMPEG---");
            while ((line = reader.readLine()) != null) {
                Log.v("vbvb", "---" + line + "---");
            }
            Log.v("vbvb", "---Ending FFMPEG---");
        } catch (IOException e){
            e.printStackTrace();
        }
        if(p != null)
            p.destroy();
    }

    /**
     * Runs ffmpeg to cut the audio from startSec to endSec into an mp3 file.
     *
     * @param audioIn  input audio path
     * @param startSec start of the cut, in seconds
     * @param endSec   end of the cut, in seconds
     * @param audioOut output mp3 path
     */
    public static void cutAudio(String audioIn, int startSec, int endSec, String audioOut) {
        Process p = null;
        try {
            String[] commands = {"/data/data/telmelix.phototovideo/ffmpeg"
                    , "-y"
                    , "-i", audioIn
                    , "-ss", startSec + ""
                    , "-to", endSec + ""
                    // audio only: an embedded cover picture is dropped
                    , "-vn"
                    , audioOut};

            ProcessBuilder builder = new ProcessBuilder(commands);
            builder.redirectErrorStream(true);
            p = builder.start();
            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    p.getInputStream()));
            String line;
            Log.v("vbvb", "---Starting FFMPEG---");
            while ((line = reader.readLine()) != null) {
                Log.v("vbvb", "---" + line + "---");
            }
            Log.v("vbvb", "---Ending FFMPEG---");
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (p != null)
            p.destroy();
    }

    /**
     * Get list of files from source directory
     *
     * @param dir
     * @param type "music" for mp3 files, "video" for mp4 files
     * @return matching file paths in reverse order, or an empty list
     */
    public static ArrayList<String> listMediaFiles(File dir, String type) {
        // Only files directly in dir are collected. The result of the recursive call is dropped,
        // so files in subfolders are never returned. Any type other than "music" or "video" gives
        // an empty list.
        ArrayList<String> listOfData = new ArrayList<String>();
        File listFile[] = dir.listFiles();

        /*Get list of file from source directory*/
        if (listFile != null && listFile.length > 0) {
            for (int i = 0; i < listFile.length; i++) {
                if (listFile[i].isDirectory()) {
                    listMediaFiles(listFile[i], type);
                } else if( "music".equals(type) ){
                    if (listFile[i].getName().endsWith(".mp3")) {
                        listOfData.add(listFile[i].toString());
                    }
                } else if( "video".equals(type) ){
                    if(listFile[i].getName().endsWith(".mp4")){
                        listOfData.add(listFile[i].toString());
                    }
                }
            }
            // The sort is a descending string sort of full paths. It is not by date.
            Collections.sort(listOfData,Collections.reverseOrder());
        }
        return listOfData;
    }

    public static boolean deleteRecursively(File path) {
        if (path.exists()) {
            File[] fileList = path.listFiles();
            // A path that exists but cannot be listed, such as a plain file, returns true without
            // being deleted.
            if(fileList==null) {
                return true;
            }
            for (int i = 0; i < fileList.length; i++) {
                if (fileList[i].isDirectory()) {
                    deleteRecursively(fileList[i]);
                } else {
                    fileList[i].delete();
                }
            }
        }
        // This deletes dir itself last, once it is empty. The result only reports this final
        // delete.
        return (path.delete());
    }

    /**
     * Creates the directory under external storage if it doesn't exist.
     * @param directory
     */
    public static void createDirectory(String directory) {
        // create directory if not exists
        File directory_path = new File(Environment
                .getExternalStorageDirectory().getAbsolutePath()
                +"/"+directory);

        if (!directory_path.exists()) {
            directory_path.mkdirs();
        }
    }
}
