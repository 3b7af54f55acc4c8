/*
 * Runs a batch script, gathers the .js and .jsx paths it prints, and writes html/home.html as the
 * first line of buildSettings, one script tag per path, then the second line. One thread turns the
 * script's standard output into tags in a shared StringBuilder, while another echoes its error
 * stream. Main waits for the process and the output thread before appending the tail.
 */
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Scanner;

public class Main {
    public static void main(String[] args) throws Exception{
        String cmd = "buildTree.bat";
        Process process = Runtime.getRuntime().exec(cmd);
        StringBuilder sb = new StringBuilder();
        File buildSettings = new File("buildSettings");
        if (!buildSettings.exists()) {
            System.err.println("missing config file \"buildSettings\"");
            return;
        }
        Scanner scanner = new Scanner(new FileInputStream(buildSettings));
        // Each of these lines needs its own line in the file, or nextLine throws. Neither gets a
        // newline added.
        String head = scanner.nextLine();
        String tail = scanner.nextLine();
        scanner.close();
        sb.append(head);
        // The StringBuilder is not synchronized. This thread is its only writer while it runs,
        // because the head is appended before start and the tail only after join.
        Thread outputReader = new Thread(new Runnable(){
            public void run() {
                BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                while (true){
                    String line = null;
                    try {
                        line = reader.readLine();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // A null line means the stream has ended.
                    if(line==null) return;
                    if(line.endsWith(".js")){
                        sb.append("<script type=\"text/javascript\" src=\"..\\" + line + "\"></script>\n");
                    }else
                    if(line.endsWith(".jsx")){
                        sb.append("<script type=\"text/jsx\" src=\"..\\" + line + "\"></script>\n");
                    }
                }
            }
        });
        outputReader.start();
        // Draining stderr keeps the process from blocking on a full pipe.
        new Thread(new Runnable() {
            @Override
            public void run() {
                BufferedReader reader = new BufferedReader(new InputStreamReader(process.getErrorStream()));
                while (true){
                    String line = null;
                    try {
                        line = reader.readLine();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    if(line == null) return;
                    System.out.println(line);
                }
            }
        }).start();
        process.waitFor();
        // let the reader finish appending script tags before the tail is added
        outputReader.join();
        process.destroy();
        sb.append(tail);
        File homePage = new File("html/home.html");
        if(!homePage.exists()){
            homePage.createNewFile();
        }
        BufferedWriter writer = new BufferedWriter(new FileWriter(homePage));
        // Slashes are flipped across the whole page, head and tail too, so ..\src\app.jsx is
        // written as ../src/app.jsx.
        writer.write(sb.toString().replace('\\', '/'));
        writer.flush();
        writer.close();
    }
}
