/*
 * Uploads a local file to a remote host over SFTP with JSch, either blocking the caller or on a
 * background thread. The blocking path validates the parameters, then runs an UploadThread and
 * joins it. That thread reports failure only by writing the shared lastError field, which
 * uploadFile clears before starting and reads after the join to decide its result. The async path
 * hands the work to FtpUploadTask and returns once that thread starts, so its outcome reaches the
 * caller only through the callback.
 */
package com.zalbevel.emulator.helpers

import logging.Logger2
import com.jcraft.jsch.ChannelSftp
import com.jcraft.jsch.JSch
import com.jcraft.jsch.JSchException
import com.jcraft.jsch.Session
import com.jcraft.jsch.SftpException
import com.obvitro.common.LoggerService
import app.dialogs.ZalbeVelUtil
import app.dialogs.FtpUploadTask
import java.io.File

@Suppress("LocalVariableName")
object FileUploader {
	private val TAG = "FileHandlerSFTP"
	/**
	 * Message of the latest failure, or null after a successful blocking upload; written by both
	 * entry points and by UploadThread, so it shows whichever wrote last.
	 */
	var lastError : String? = null
	
	/**
	 * Locks on the object, so only one blocking upload runs at a time; uploadFileAsync takes no
	 * lock.
	 */
	@Synchronized
	fun uploadFile(params : FileHandler.FileParams) : Boolean
	{
		// Configurable upload file with sftp uploader via jsch library
		
		Logger2.debug(TAG, "file_transfer: uploadFile(): ${params.host}, ${params.user}, ${params.source}, ${params.destination}")
		
		val valid = FileHandler.validateParams(params)
		
		if (!valid) {
			lastError = "bad params, review json: ${params.source} --> ${params.destination}"
			LoggerService.LOG_ERROR(TAG, lastError)
			return false
		}
		
		// Cleared before the thread starts, so any value seen after the join came from this upload
		// or from starting and joining it.
		lastError = null
		
		runCatching {
			val upload = UploadThread(params)
			upload.start()
			upload.join() // block calling thread
		}.onFailure {
			lastError = it.message ?: it.toString()
			// Catching InterruptedException clears the thread's interrupt flag; setting it again
			// lets callers further up still see the interrupt.
			if (it is InterruptedException) Thread.currentThread().interrupt()
		}
		
		val success = (lastError == null)
		if (!success) {
			LoggerService.LOG_ERROR(TAG, "file_transfer: error: $lastError")
		}
		
		return success
	}
	
	// fire and forget
	fun uploadFileAsync(params : FileHandler.FileParams,
	                     callback : FileHandler.UploadListener?,
	                     data : Int? // integer data passed to callback
	
	) : Boolean  {
		
		Logger2.debug(TAG, "file_transfer: uploadFileAsync(): ${params.host}, ${params.user}, ${params.source}, ${params.destination}")
		
		val valid = FileHandler.validateParams(params)
		
		if (!valid) {
			lastError = "bad params, review json: ${params.source} --> ${params.destination}"
			LoggerService.LOG_ERROR(TAG, lastError)
			return false
		}
		// not a coroutine!
		val runnable = Thread(FtpUploadTask(params, callback, data, 1))
		runnable.start()
		
		return true
	}
	
	/**
	 * Connects, optionally creates the remote folders, copies the file and disconnects; failures
	 * are stored in lastError rather than thrown.
	 */
	class UploadThread(val params : FileHandler.FileParams) : Thread() {
		
		override fun run() {
			
			val jsch = JSch()
			val session : Session
			
			try {
				// The file name is appended to getSshDir() as is, with no separator added.
				jsch.setKnownHosts(ZalbeVelUtil.getSshDir() + "known_hosts")
				session = jsch.getSession(params.user, params.host, params.port)
				session.timeout = params.timeout
				
				session.setPassword(params.password)
				session.connect()
			}
			catch (jse : JSchException) {
				jse.printStackTrace()
				lastError = jse.message ?: jse.toString()
				// Returning here skips the channel and disconnect steps, since no session was
				// connected.
				return
			}
			
			var sftpChannel:ChannelSftp? = null
			
			try {
				sftpChannel = session.openChannel("sftp") as ChannelSftp
				sftpChannel.connect()
				
				if (params.createDirs) {
					// A leading "/" yields an empty first element, which createRemoteDirs turns
					// into the root.
					// The last name is the file's, not a folder.
					val dirs = params.destination!!.split("/").dropLast(1)
					createRemoteDirs(sftpChannel, dirs)
				}
				
				sftpChannel.put(params.source, params.destination)
				
			} catch (e: JSchException) {
				e.printStackTrace()
				lastError = e.message ?: e.toString()
			} catch (e: SftpException) {
				e.printStackTrace()
				lastError = e.message ?: e.toString()
			}
			
			// Runs after a successful put and after a caught failure alike; errors while closing
			// the channel are ignored.
			runCatching {
				sftpChannel?.disconnect()
				sftpChannel?.exit()
			}
			
			try {
				session.disconnect()
			}
			catch (e: Throwable) {
				e.printStackTrace()
				// A disconnect failure overwrites any earlier upload error.
				lastError = e.message ?: e.toString()
			}
		}
		
		companion object {
			
			// verify that path exists, create as necessary
			private fun createRemoteDirs(sftp: ChannelSftp, paths: List<String>) {
				var fullPath = ""
				for (sub in paths) {
					if (sub.isEmpty()) {
						fullPath += "/"
						continue
					}
					fullPath += "$sub/"
					// without the trailing separator, which some servers refuse in a folder's name
					val dir = fullPath.removeSuffix("/")
					val fstat = runCatching { sftp.stat(dir) }
					if (fstat.exceptionOrNull() != null) {
						runCatching {
							sftp.mkdir(dir)
						}
					}
				}
			}
		}
	}
}
