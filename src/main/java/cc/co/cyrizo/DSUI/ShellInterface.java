/*
 * Starts a new su from PATH for each command, writes the command and then exit to its stdin, and
 * collects every line it prints until the stream closes. isSuAvailable builds on getProcessOutput
 * by running id and taking any output at all as proof that su works.
 */
package cc.co.cyrizo.DSUI;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Runs commands in a root shell: the su found on PATH.
 */
public class ShellInterface {
	
	/**
	 * True when su starts and answers "id" with a line.
	 */
	public static boolean isSuAvailable(){
		return getProcessOutput("id").length() > 0;
	}
	
	/**
	 * Runs command in su and returns what it printed, without the trailing newline; "" when su
	 * can't run.
	 */
	public static String getProcessOutput(String command){
		StringBuilder output = new StringBuilder();
		try{
			Process proc = Runtime.getRuntime().exec("su");
			DataOutputStream os = new DataOutputStream(proc.getOutputStream());
			BufferedReader osRes = new BufferedReader(new InputStreamReader(proc.getInputStream()));
			// The trailing exit ends the shell, so its output stream closes and readLine returns
			// null, which ends the loop below.
			os.writeBytes(command+"\nexit\n");
			os.flush();
			String line;
			while((line = osRes.readLine()) != null){
				output.append(line).append("\n");
			}
			proc.waitFor();
		}catch (IOException e){
		}catch (InterruptedException e){
		}
		// Lines are rejoined with \n, so the regex drops only the last one: output lines a and b
		// give "a\nb". Exceptions are swallowed, leaving whatever was read, possibly "".
		return output.toString().replaceAll("\n$", "");
	}
}
