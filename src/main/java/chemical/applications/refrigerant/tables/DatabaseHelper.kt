/*
 * Ships a prebuilt SQLite database from a raw resource into the app's databases directory and
 * opens it. Construction sets the path, copies the file if it is missing, then opens the helper's
 * readable database, which lets onUpgrade flag a newer DB_VERSION. updateDataBase then deletes the
 * file and copies it again. openDataBase opens the copied file into mDataBase, and close releases
 * that handle along with the helper's own connection.
 */
package chemical.applications.refrigerant.tables

import android.content.Context
import android.database.SQLException
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

class DatabaseHelper(private val mContext: Context) : SQLiteOpenHelper(mContext, DB_NAME, null, DB_VERSION) {
    private var mNeedUpdate = false


    init {
        // DB_PATH lives in the companion and is shared by every instance, so it must be set before
        // copyDataBase builds file paths from it.
        DB_PATH = mContext.applicationInfo.dataDir + "/databases/"
        copyDataBase()

        this.readableDatabase
    }

    @Throws(IOException::class)
    fun updateDataBase() {
        // This does nothing unless onUpgrade has set the flag, and the flag is cleared only after
        // a successful copy.
        if (mNeedUpdate) {
            val dbFile = File(DB_PATH + DB_NAME)
            if (dbFile.exists()) dbFile.delete()
            copyDataBase()
            mNeedUpdate = false
        }
    }

    private fun checkDataBase(): Boolean {
        val dbFile = File(DB_PATH + DB_NAME)
        return dbFile.exists()
    }

    private fun copyDataBase() {
        if (!checkDataBase()) {
            // Opening the database creates the databases directory and the file so that the output
            // stream can write there. Closing it releases the connection before the file is
            // overwritten.
            this.readableDatabase
            this.close()
            try {
                copyDBFile()
            } catch (mIOException: IOException) {
                // An IOException is rethrown as an Exception, which the tables' solve() callers
                // catch.
                throw Exception("ErrorCopyingDataBase")
            }

        }
    }

    @Throws(IOException::class)
    private fun copyDBFile() {
        val mInput = mContext.resources.openRawResource(R.raw.saturated_refrigerants)
        val mOutput = FileOutputStream(DB_PATH + DB_NAME)
        val mBuffer = ByteArray(1024)
        var mLength: Int
        while (true) {
            mLength = mInput.read(mBuffer)
            // read returns -1 at end of stream, so a 2500-byte resource is copied as chunks of
            // 1024, 1024 and 452 bytes.
            if (mLength <= 0) break
            mOutput.write(mBuffer, 0, mLength)
        }
        mOutput.flush()
        mOutput.close()
        mInput.close()
    }

    @Throws(SQLException::class)
    fun openDataBase(): Boolean {
        // With CREATE_IF_NECESSARY, a missing file yields an empty database rather than an error.
        mDataBase=SQLiteDatabase.openDatabase(DB_PATH + DB_NAME,null,SQLiteDatabase.CREATE_IF_NECESSARY)
        return mDataBase != null
    }

    @Synchronized
    override fun close() {
        if (mDataBase != null) mDataBase!!.close()
        super.close()
    }

    override fun onCreate(db: SQLiteDatabase) {}
    /**
     * This only sets the flag; the copy happens when updateDataBase is called.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) { if (newVersion > oldVersion) mNeedUpdate = true }

    private var mDataBase: SQLiteDatabase? = null

    companion object {
        private var DB_PATH = ""
        private const val DB_NAME = "saturated_refrigerants.db"
        private const val DB_VERSION = 1
    }
}
