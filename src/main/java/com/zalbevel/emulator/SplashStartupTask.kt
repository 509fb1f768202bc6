/*
 * Runs the splash-screen startup work, with the constructor's mode choosing the path. In mode 0 it
 * first imports at most one candidate ZIP: the ZIP is extracted into an import folder, its
 * Application config and every profile are validated, and the extracted Application folder is
 * moved into the root directory. Any failure becomes a string resource that is logged and handed
 * to the UI thread through DeferredTask, and the run ends there. It then copies the persistent
 * update tree over the ZalbeVel directory, deletes persistent profiles and processes that have no
 * installed counterpart, runs the config updater up to three times, and posts StartupTask.
 */
package com.zalbevel.emulator

import android.util.Log
import com.google.gson.Gson
import com.daltevio.library.json.zalbevel.application.ApplicationMain
import com.daltevio.library.json.zalbevel.profile.ProfileMain
import com.zalbevel.emulator.kotlin.LogRotatorHelper
import app.dialogs.ZalbeVelUtil
import java.io.BufferedInputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.FileReader
import java.io.IOException
import java.util.Locale
import java.util.zip.ZipEntry
import java.util.zip.ZipInputStream

/**
 * Mode 1 shows a configuration error, mode 0 does the import and update work, and any other value
 * starts the main screen after a delay.
 */
class SplashStartupTask(val screen: SplashScreen, val mode: Int) : Runnable {
	override fun run() {
		when (mode) {
			1 -> {
				screen.showConfigError(screen.getString(R.string.configuration_error))
			}
			0 -> {
				val ref = SplashScreen.ScreenRef(screen)
				var importedZip = false
				// Inside apply, prefix and logRotator resolve against the FileCleaner receiver.
				// The return in the error branch below is a non-local return that leaves run()
				// entirely, so no update or StartupTask follows a failed import.
				FileCleaner(screen, screen.logRotator!!, ref).apply {
					val externalDir = screen.getExternalFilesDir(null)
					// msg stays null when the import succeeds or there is nothing to import;
					// otherwise it holds the string resource describing the failure.
					val msg: Int? = if (externalDir != null) {
						prefix = externalDir.absolutePath

						var ff: File? = null
						val tncb = FileCleaner.trimmedDir
						val trimmmedCB = File(tncb)
						// matches counts candidates across both directories, and ff keeps only the
						// last one found.
						var matches = 0
						if (trimmmedCB.exists() && trimmmedCB.isDirectory) {
							val cbFiles = trimmmedCB.listFiles(ModeFileFilter(8))
							cbFiles?.let {
								for(payloadCharmap in it) {
									ff = payloadCharmap
									matches++
								}
							}
						}
						val payloadDir = File(prefix)
						if(payloadDir.exists() && payloadDir.isDirectory) {
							val files = payloadDir.listFiles(ModeFileFilter(9))
							// The !! throws if listFiles returns null, which can happen even
							// though the directory was checked just before.
							for(payload in files!!) {
								ff = payload
								matches++
							}
						}
						val ok = arrayOfNulls<File>(2)
						// The two slots encode the count. With 0 matches both stay null and
						// nothing is imported. With 1 match only ok[0] is set and the import runs.
						// With 2 or more, both slots are set and the too-many error is reported;
						// for example, one file in the trimmed directory plus one in prefix gives
						// matches = 2.
						if(matches > 1) {
							ok[0] = ff
							ok[1] = ff // at least 2 values required to trigger import error
						} else {
							ok[0] = ff
							ok[1] = null
						}
						var startImport = ok[0] != null && ok[1] == null
						logRotator.logInfo("zip: startImport(): $startImport")
						if (startImport) {
							val zipFile = ok[0]!!  // asserted above
							val importDirectory = File("${FileCleaner.rootDir}${File.separator}import")
							// Clearing the import folder first keeps leftovers of an earlier
							// attempt from mixing with this ZIP's contents.
							FileCleaner.deleteRecursively(importDirectory)
							if((!importDirectory.exists() || importDirectory.isFile()) && !importDirectory.mkdirs()) {
								R.string.zip_import_mkdir_failed
							} else {
								var unzipStatus = 0
								try {
									FileInputStream(zipFile).use { fis ->
										BufferedInputStream(fis).use { bis ->
											ZipInputStream(bis).use { zis ->
												val bufferSize = 8192
												val buffer = ByteArray(bufferSize)
												// The canonical root is compared against each
												// entry's canonical path, so names containing ".."
												// or symlinked parents are resolved before the
												// check.
												val importRoot = importDirectory.canonicalPath
												var zipEntry: ZipEntry? = zis.nextEntry
												while (zipEntry != null) {
													val entryName = zipEntry.name
													val entryFile = File(importDirectory, entryName)
													// reject entries that would be written outside the import directory
													val entryPath = entryFile.canonicalPath
													// Example: with importRoot /x/import, the entry
													// "../y" resolves to /x/y and is rejected. Appending
													// the separator stops a sibling such as /x/import2
													// from passing the prefix test.
													if (entryPath != importRoot && !entryPath.startsWith(importRoot + File.separator)) {
														throw FileNotFoundException("splash: zip: Entry outside of target directory: $entryName")
													}
													val parentDir = if (zipEntry.isDirectory) entryFile else entryFile.parentFile
													// A directory entry creates itself and a file entry
													// creates its parent, so entries may arrive in any
													// order.
													if (parentDir == null || !(parentDir.isDirectory || parentDir.mkdirs())) {
														throw FileNotFoundException("splash: zip: Failed to ensure directory: ${parentDir?.absolutePath ?: "null"}")
													}
													if (!zipEntry.isDirectory) {
														FileOutputStream(entryFile).use { fos ->
															var bytesRead: Int
															// zis.read returns -1 at the end of the current
															// entry only, so each loop copies exactly one
															// entry's bytes.
															while ((zis.read(buffer).also { bytesRead = it }) != -1) {
																fos.write(buffer, 0, bytesRead)
															}
														}
													}
													zipEntry = zis.nextEntry
												}
												// This is reached only when every entry was written;
												// any exception jumps to the catch with the status
												// still 0.
												unzipStatus = 1
											}
										}
									}
								} catch(e: Exception) {
									e.printStackTrace()
									unzipStatus = 0
								}
								if(unzipStatus == 0) {
									R.string.zip_import_extract_error
								} else {
									// The checks run in order: Profiles folder, charMaps file,
									// labels file, then the application config. Each failure logs
									// and leaves applicationOk false.
									var applicationOk = false
									val appDir = "${importDirectory.absolutePath}${File.separator}Application${File.separator}"
									logRotator.logInfo("zip: validateApplicationDir(): $appDir")
									val profilesDir = "${appDir}Profiles"
									val pDirFile = File(profilesDir)
									if (!(pDirFile.exists() && pDirFile.isDirectory)) {
										logRotator.logError("zip: Profiles folder missing")
									} else {
										val cbPath = "${appDir}_tnx_charMaps.jcf"
										val charMapsFile = File(cbPath)
										if (!(charMapsFile.exists() && charMapsFile.isFile)) {
											logRotator.logError("zip: Missing charMaps and/or labels config file(s)")
										} else {
											val labelsPath = "${appDir}_tnx_labels.dat"
											val labelFile = File(labelsPath)
											if (!(labelFile.exists() && labelFile.isFile)) {
												logRotator.logError("zip: Missing charMaps and/or labels config file(s)")
											} else {
												val settingsPath = "${appDir}_tnx_application.jcf"
												var appConfig: ApplicationMain? = null
												try {
													val settingsReader = FileReader(settingsPath)
													val gson = Gson()
													// Gson can yield null, for example for an empty
													// file, and that case is caught by the null check
													// below together with parse exceptions.
													appConfig = settingsReader.use { gson.fromJson(it, ApplicationMain::class.java) }
												} catch (e: Exception) {
													e.printStackTrace()
												}
												if (appConfig == null) {
													logRotator.logError("zip: error parsing config: _tnx_application.jcf")
												} else if (appConfig!!.applicationBluetooth == null || appConfig!!.applicationGeneral == null || appConfig!!.applicationDisplay == null) {
													logRotator.logError("zip: _tnx_application.jcf config file contains irregularities")
												} else {
													applicationOk = true
												}
											}
										}
									}
									if(!applicationOk) {
										R.string.zip_import_validate_application
									} else {
										val profilesPath = "${appDir}Profiles${File.separator}"
										logRotator.logInfo("zip: validateProfilesDir(): $profilesPath")
										var processesOk = true
										// The Profiles folder was confirmed above, so listFiles
										// should not return null here.
										val profilesFileArray = File(profilesPath).listFiles(ModeFileFilter(7))!!
										var directory_count = 0
										// A profile passes only with a Processes folder, a
										// parseable profile config whose bluetooth, scanner and
										// general sections are set, and at least one filtered
										// entry in Processes. The first failing profile stops the
										// loop.
										for(profileDir in profilesFileArray) {
											directory_count++

											val profileDirectory = "${profileDir.absolutePath}${File.separator}"
											logRotator.logInfo("zip: validateProfile(): $profileDirectory")
											val profileProcessDir = "${profileDirectory}Processes"
											var profileOk = false
											val profileProcessFile = File(profileProcessDir)
											if (profileProcessFile.exists() && profileProcessFile.isDirectory) {
												val profilePath = "${profileDirectory}_tnx_profile.jcf"
												var profileConfig: ProfileMain? = null
												try {
													val profileReader = FileReader(profilePath)
													val gson = Gson()
													profileConfig = profileReader.use { gson.fromJson(it, ProfileMain::class.java) }
												} catch (e: Exception) {
													e.printStackTrace()
												}
												if (profileConfig == null) {
													profileOk = false
													logRotator.logError("zip: error parsing config: _tnx_profile.jcf")
												} else if (profileConfig!!.bluetooth == null || profileConfig!!.scanner == null || profileConfig!!.general == null) {
													profileOk = false
													logRotator.logError("zip: _tnx_profile.jcf config file contains irregularities")
												} else {
													val processDirPath = "${profileDirectory}Processes"
													Log.v("SplashZipExtractor", "splash: zip: hasProcesses(): $processDirPath")
													// The Processes folder's existence was checked
													// before parsing, so this listing is expected to be
													// non-null.
													val processesFileArray = File(processDirPath).listFiles(ModeFileFilter(10))!!
													if (processesFileArray.size > 0) {
														logRotator.logInfo("zip: found process: ${processesFileArray[0].name}")
														profileOk = true
													}
												}
											} else {
												logRotator.logError("zip: Processes folder missing")
											}
											if(!profileOk) {
												processesOk = false
												break
											}
										}
										// An import with no profile folders at all is treated as a
										// failure.
										if (directory_count == 0) {
											processesOk = false
										}
										if (!processesOk) {
											R.string.zip_import_validate_profiles
										} else {
											val targetDirectory = "${FileCleaner.rootDir}/Application"
											val targetDirFile = File(targetDirectory)

											val sourceDirectory = "$importDirectory${File.separator}Application"
											val sourceDirFile = File(sourceDirectory)

											// The old Application folder is deleted first because
											// renameTo needs the target path to be free.
											FileCleaner.deleteRecursively(targetDirFile)

											// On success the ZIP and the import folder are
											// removed, so the next start finds no ZIP to import.
											if (sourceDirFile.renameTo(targetDirFile)) {
												zipFile.delete()
												FileCleaner.deleteRecursively(importDirectory)
												logRotator.logInfo("zip: Import finished successfully.")
												importedZip = true
												null
											} else {
												logRotator.logError("zip: mv FAILED")
												R.string.zip_import_rename_error
											}
										}
									}
								}
							}
						} else {
							// ok[1] is non-null only when more than one candidate was found.
							if(ok[1] != null) {
								R.string.zip_import_error_too_many
							} else {
								logRotator.logInfo("zip: No ZIP to import.")
								null
							}
						}
					} else {
						R.string.external_directory_error
					}
					if(msg != null) {
						// log error & bail out
						screen.log(LogRotatorHelper.LogType.ERROR, "zip: ${screen.getString(msg)}")

						// The message is shown through DeferredTask on the UI thread, and the
						// return then exits run() from inside apply.
						screen.runOnUiThread(DeferredTask(2, ref, screen.getString(msg)))
						return
					}
				}
				// Both directories must exist. Otherwise a mode-1 task is posted to show the
				// configuration error.
				if(File(ZalbeVelUtil.getApplicationDir()).exists() && File(ZalbeVelUtil.getProfilesDir()).exists()) {

					val ignoredDirs: MutableCollection<File> = ArrayList()
					val ignoredFiles: MutableCollection<SplashScreen.FileSet> = ArrayList()
					val processesFile = File("${ZalbeVelUtil.getProfilesDir()}")
					var persistentProfiles: Array<File>? = null
					try {
						// the filter collects the installed profiles into ignoredFiles
						processesFile.listFiles(UpdateFileFilter(ignoredFiles, 2))
						val persistentDirectory = "${ZalbeVelUtil.getPersistentUpdateDir()}Application${File.separator}Profiles"
						try {
							persistentProfiles =
								File(persistentDirectory).listFiles(ModeFileFilter(4))
							// An empty listing is turned into null so the matching loop below is
							// skipped.
							if (persistentProfiles == null || persistentProfiles.size == 0) {
								persistentProfiles = null
							}
						} catch (e: Exception) {
							e.printStackTrace()
							persistentProfiles = null
						}
					} catch (e: Exception) {
						e.printStackTrace()
					}
					if (persistentProfiles != null) {
						for (f in persistentProfiles) {
							// Persistent profiles are matched to installed profile roots by
							// lower-cased name, so differences in letter case do not matter.
							val lowername: String = f.name.lowercase(Locale.getDefault())
							var noUpdate: SplashScreen.FileSet? = null
							for (fileSet in ignoredFiles) {
								if (lowername == fileSet.rootFile.name.lowercase(Locale.getDefault())) {
									noUpdate = fileSet
									break
								}
							}
							if (noUpdate != null) {
								val persistentProcessDir =
									"${ZalbeVelUtil.getPersistentUpdateDir()}Application" + File.separator + "Profiles" + File.separator + f.name + File.separator + "Processes"
								val persistentProcessFiles = File(persistentProcessDir).listFiles(
									ModeFileFilter(5)
								)
								if (persistentProcessFiles != null) {
									for (persistedProcess in persistentProcessFiles) {
										var found = false
										val lname: String = persistedProcess.name.lowercase(Locale.getDefault())
										// A persistent process is kept only if an installed
										// process of the same lower-cased name exists; with a null
										// fileList every process is ignored.
										val db = noUpdate.fileList
										if (db != null) {
											for (b in db) {
												if (lname == b.name.lowercase(Locale.getDefault())) {
													found = true
													break
												}
											}
										}
										if (!found) {
											screen.log(
												LogRotatorHelper.LogType.WARNING,
												"ignoring PersistentUpdate process: " + f.name + " -> " + persistedProcess.name
											)
											// The ignored path points into the profiles tree that
											// the copy below writes into, so that copied item is
											// removed afterwards.
											ignoredDirs.add(File(ZalbeVelUtil.getProfileProcessesDir(f.name) + persistedProcess.name))
										}
									}
								}
							} else {
								screen.log(
									LogRotatorHelper.LogType.WARNING,
									"ignoring PersistentUpdate profile: " + f.name
								)
								// A persistent profile with no installed counterpart is dropped as
								// a whole once it has been copied.
								ignoredDirs.add(File(ZalbeVelUtil.getProfilesDir() + f.name))
							}
						}
					}
					val dst = File(ZalbeVelUtil.getZalbeVelDir())
					val src = File(ZalbeVelUtil.getPersistentUpdateDir())
					screen.log(
						LogRotatorHelper.LogType.INFORMATION, java.lang.String.format(
							"Copying folder %s to %s...", src.absoluteFile, dst.absoluteFile
						)
					)
					var copyOk = true
					try {
						// The whole persistent update tree overwrites the ZalbeVel directory,
						// ignored items included; they are removed afterwards.
						src.copyRecursively(dst, true)
					} catch (e: IOException) {
						screen.log(LogRotatorHelper.LogType.ERROR, "Error copying directories: " + e.message)
						e.printStackTrace()
						copyOk = false
					}

					// Ignored items are removed only after a successful copy. Children are deleted
					// first, then f itself; f.delete also removes an ignored plain file.
					if (copyOk) {
						// remove ignored directories
						for (f in ignoredDirs) {
							try {
								if (f.isDirectory) {
									val dirFiles = f.listFiles()
									if (dirFiles != null) {
										for (delf in dirFiles) {
											delf.deleteRecursively()
										}
									}
								}
								f.delete()
							} catch (e: Exception) {
								screen.log(LogRotatorHelper.LogType.ERROR, "Error deleting directories: " + e.message)
								e.printStackTrace()
							}
						}
					}

					// upgrades
					// --------

					for (pass in 0..2) {
						// There are at most three passes, each with a new updater. Another pass
						// runs only while the preference flag reads true after a pass; it is reset
						// to false before retrying, so a further retry needs it to be set again.
						val updater = SplashConfigUpdater(screen.logRotator!!)
						// PROFILE, PROCESS, TRIGGERS and LOG run only after APPLICATION succeeds.
						// Each of their failures is logged without stopping the others.
						if(updater.applyUpdates(SplashConfigUpdater.UPDATE_TYPE.APPLICATION)) {
							if (!updater.applyUpdates(SplashConfigUpdater.UPDATE_TYPE.PROFILE)) {
								screen.log(LogRotatorHelper.LogType.ERROR, "SplashConfigUpdater failed -> PROFILE")
							}
							if (!updater.applyUpdates(SplashConfigUpdater.UPDATE_TYPE.PROCESS)) {
								screen.log(LogRotatorHelper.LogType.ERROR, "SplashConfigUpdater failed -> PROCESS")
							}
							if (!updater.applyUpdates(SplashConfigUpdater.UPDATE_TYPE.TRIGGERS)) {
								screen.log(LogRotatorHelper.LogType.ERROR, "SplashConfigUpdater failed -> TRIGGERS")
							}
							if (!updater.applyUpdates(SplashConfigUpdater.UPDATE_TYPE.LOG)) {
								screen.log(LogRotatorHelper.LogType.ERROR, "SplashConfigUpdater failed -> LOG")
							}
						} else {
							screen.log(LogRotatorHelper.LogType.ERROR, "SplashConfigUpdater failed -> APPLICATION")
						}
						if (screen.preferences!!.getBoolean("uihfasdo33", false)) {
							screen.preferences!!.putBoolean("uihfasdo33", false)
							screen.log(LogRotatorHelper.LogType.ERROR, "PersistentUpdate retrying...")
						} else {
							break
						}
					}
					// StartupTask receives whether a ZIP was imported during this run.
					screen.runOnUiThread(StartupTask(ref, importedZip, 0))
				}
				else {
					screen.logRotator!!.logError("Application and/or Profiles folder(s) missing !")
					// Rather than reporting the error directly, this posts a new task in mode 1 so
					// the error is shown on the UI thread.
					screen.runOnUiThread(SplashStartupTask(screen, 1))
				}
			}
			else -> {
				// Any mode other than 0 and 1 falls through to starting the main screen with the
				// value 1555.
				screen.startMainWithDelay(1555)
			}
		}
	}
}
