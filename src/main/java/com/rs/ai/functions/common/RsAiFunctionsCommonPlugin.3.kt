/*
 * Runs SharedPreferences operations requested by an action string and always returns the outcome
 * as a serialized JSON object, never as a thrown exception. handleSharedPrefsAction branches on
 * the action to read, write, search, delete or list preference files. Multi-file actions get their
 * file names from findSharedPrefsNames using fileName and fuzzy, then walk each file's full entry
 * map. Single-key actions use only the first resolved name, or a package-named default file. Every
 * reply carries "success", plus "error" on failure, and a regex "remove" re-enters the same method
 * as "batch_remove".
 */
package com.rs.ai.functions.common

import android.content.Context
import androidx.activity.result.ActivityResultLauncher
import com.tencent.matrix.trace.core.AppMethodBeat
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.PluginRegistry
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import org.json.JSONArray
import org.json.JSONObject

/** rs_ai_functions_common plugin */
class RsAiFunctionsCommonPlugin : FlutterPlugin, MethodChannel.MethodCallHandler, ActivityAware, PluginRegistry.RequestPermissionsResultListener {

    @JvmField
    var permissionLauncher: ActivityResultLauncher<Array<String>>? = null

    /**
     * Also a plain public nullable field, starting as null.
     */
    @JvmField
    var pendingPermissions: List<String>? = null

    /**
     * 处理 SharedPreferences 操作
     */
    fun handleSharedPrefsAction(
        context: Context,
        action: String,
        fileName: String?,
        fuzzy: Boolean,
        key: String?,
        useRegex: Boolean,
        value: String?,
        valueType: String?,
        valueFilter: String?,
        valuePattern: String?
    ): String {
        // Entry marker paired with AppMethodBeat.o using the same id. Every early return below
        // calls o first, so any new return path must do the same to keep the pair balanced.
        AppMethodBeat.i(11808)
        // Branches fill this object in place. The exception path builds a fresh object instead, so
        // fields already written here are dropped from the reply.
        val result = JSONObject()
        
        try {
            // Written before dispatch so every reply that does not hit the catch block, including
            // the one for an unsupported action, echoes the action.
            result.put("action", action)
            
            // 预先计算 key 是否为空
            val isKeyEmpty = key.isNullOrEmpty()
            
            // Each branch either writes its fields and falls through to the single exit at the
            // end, or returns early with an error.
            when (action) {
                "get_all" -> {
                    // Dumps every entry of every resolved file. Each file is reported even when it
                    // is empty, with count 0.
                    val fileNames = findSharedPrefsNames(context, fileName, fuzzy)
                    val results = JSONArray()
                    var totalCount = 0
                    
                    for (name in fileNames) {
                        val prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE)
                        val allEntries = prefs.all
                        val entriesData = JSONObject()
                        val keysList = JSONArray()
                        
                        allEntries.forEach { (k, v) ->
                            keysList.put(k)
                            val entryObj = JSONObject()
                            // Values go out as their toString form with a separate type tag from
                            // getValueType, so an Int 5 becomes value "5". A null value becomes an
                            // empty string.
                            entryObj.put("value", v?.toString() ?: "")
                            entryObj.put("type", getValueType(v))
                            entriesData.put(k, entryObj)
                        }
                        
                        val fileResult = JSONObject()
                        fileResult.put("fileName", name)
                        fileResult.put("keys", keysList)
                        fileResult.put("count", allEntries.size)
                        fileResult.put("data", entriesData)
                        results.put(fileResult)
                        // totalCount adds up the entries of all files, while filesProcessed counts
                        // the resolved names, empty files included.
                        totalCount += allEntries.size
                    }
                    
                    result.put("success", true)
                    result.put("results", results)
                    result.put("totalCount", totalCount)
                    result.put("filesProcessed", fileNames.size)
                }
                
                "get" -> {
                    val fileNames = findSharedPrefsNames(context, fileName, fuzzy)
                    
                    // The regex path runs only when useRegex is set and the key is non-empty.
                    // useRegex with an empty key drops into the else branch and is rejected there
                    // as a missing key.
                    if (useRegex && !isKeyEmpty) {
                        // A pattern that fails to compile is caught and turned into an error reply
                        // that quotes the pattern, rather than a fallback to exact matching.
                        val regex = try {
                            Regex(key!!)
                        } catch (e: Exception) {
                            null
                        }
                        if (regex == null) {
                            result.put("success", false)
                            result.put("error", "无效的正则表达式: $key")
                            AppMethodBeat.o(11808)
                            return result.toString()
                        }
                        
                        val results = JSONArray()
                        var totalMatched = 0
                        
                        for (name in fileNames) {
                            val prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE)
                            val allEntries = prefs.all
                            val matchedEntries = JSONArray()
                            
                            // containsMatchIn matches anywhere in the key, so "token" matches
                            // "user_token_v2"; a caller needs ^...$ for a whole-key match.
                            allEntries.forEach { (k, v) ->
                                if (regex.containsMatchIn(k)) {
                                    val entryObj = JSONObject()
                                    entryObj.put("key", k)
                                    entryObj.put("value", v?.toString() ?: "")
                                    entryObj.put("type", getValueType(v))
                                    matchedEntries.put(entryObj)
                                    totalMatched++
                                }
                            }
                            
                            // Files with no matching key are left out of results, while
                            // totalMatched counts matched entries across all files.
                            if (matchedEntries.length() > 0) {
                                val fileResult = JSONObject()
                                fileResult.put("fileName", name)
                                fileResult.put("entries", matchedEntries)
                                results.put(fileResult)
                            }
                        }
                        
                        result.put("success", true)
                        result.put("pattern", key)
                        result.put("results", results)
                        result.put("totalMatched", totalMatched)
                    } else {
                        if (isKeyEmpty) {
                            result.put("success", false)
                            result.put("error", "key不能为空")
                            AppMethodBeat.o(11808)
                            return result.toString()
                        }
                        
                        // The exact lookup reads only the first resolved file. When nothing
                        // resolves, it uses "<packageName>_preferences".
                        val actualFileName = fileNames.firstOrNull() 
                            ?: "${context.packageName}_preferences"
                        val prefs = context.getSharedPreferences(actualFileName, Context.MODE_PRIVATE)
                        result.put("fileName", actualFileName)
                        result.put("key", key)
                        
                        // contains is checked first so a missing key can be told apart from a
                        // stored one. A missing key still gives success true, with exists false
                        // and a JSON null value.
                        if (prefs.contains(key)) {
                            // Reading through the getAll map instead of a typed getter returns the
                            // stored value whatever its type.
                            val allEntries = prefs.all
                            val getValue = allEntries[key]
                            result.put("success", true)
                            result.put("exists", true)
                            result.put("value", getValue?.toString() ?: "")
                            result.put("valueType", getValueType(getValue))
                        } else {
                            result.put("success", true)
                            result.put("exists", false)
                            result.put("value", JSONObject.NULL)
                        }
                    }
                }
                
                "set" -> {
                    // set takes fileName as given rather than through findSharedPrefsNames, so
                    // fuzzy plays no part here. Only a null fileName falls back to the
                    // package-named default.
                    if (isKeyEmpty) {
                        result.put("success", false)
                        result.put("error", "key不能为空")
                        AppMethodBeat.o(11808)
                        return result.toString()
                    }
                    
                    val targetFileName = fileName ?: "${context.packageName}_preferences"
                    val prefs = context.getSharedPreferences(targetFileName, Context.MODE_PRIVATE)
                    result.put("fileName", targetFileName)
                    result.put("key", key)
                    // The raw input string is echoed, not the converted value, so value "abc" with
                    // type int stores 0 but the reply still shows "abc".
                    result.put("value", value ?: "")
                    result.put("valueType", valueType)
                    
                    val editor = prefs.edit()
                    // Bad input never fails the write. Numbers that do not parse become zero
                    // ("12x" as int stores 0). A boolean is true only for "true" in any case, so
                    // "1" or a null value stores false.
                    when (valueType) {
                        "int" -> {
                            editor.putInt(key, value?.toIntOrNull() ?: 0)
                        }
                        "long" -> {
                            editor.putLong(key, value?.toLongOrNull() ?: 0L)
                        }
                        "boolean" -> {
                            editor.putBoolean(key, value?.lowercase(Locale.ROOT) == "true")
                        }
                        "float" -> {
                            editor.putFloat(key, value?.toFloatOrNull() ?: 0f)
                        }
                        "string_set" -> {
                            try {
                                // Expects JSON array text: '["a","b","a"]' stores the set {a, b},
                                // since the set drops duplicates, and a null value stores an empty
                                // set. Text that is not a JSON array, such as "a,b", makes the
                                // parse throw, and the raw text is then stored as a plain string
                                // under the same key.
                                val jsonArray = JSONArray(value ?: "[]")
                                val stringSet = mutableSetOf<String>()
                                for (i in 0 until jsonArray.length()) {
                                    stringSet.add(jsonArray.getString(i))
                                }
                                editor.putStringSet(key, stringSet)
                            } catch (e: Exception) {
                                editor.putString(key, value ?: "")
                            }
                        }
                        else -> {
                            // Used for "string", for a null valueType and for any unknown type
                            // name.
                            editor.putString(key, value ?: "")
                        }
                    }
                    // commit writes synchronously and returns whether the write reached disk, and
                    // that boolean becomes "success".
                    val saved = editor.commit()
                    result.put("success", saved)
                }
                
                "batch_remove" -> {
                    val fileNames = findSharedPrefsNames(context, fileName, fuzzy)
                    val results = JSONArray()
                    var totalRemoved = 0
                    
                    // batch_remove always treats the key as a regex, whatever useRegex says. If it
                    // does not compile, regex stays null and matching falls back to exact key
                    // equality, so an invalid "a[" removes only a key literally named "a[".
                    val regex = if (!isKeyEmpty && key != null) {
                        try {
                            Regex(key)
                        } catch (e: Exception) {
                            null
                        }
                    } else null
                    
                    // In practice only an empty key is rejected, because a non-empty key always
                    // gives either a regex or the exact-match fallback.
                    if (regex == null && isKeyEmpty) {
                        result.put("success", false)
                        result.put("error", "batch_remove需要提供key参数作为匹配模式")
                        AppMethodBeat.o(11808)
                        return result.toString()
                    }
                    
                    for (name in fileNames) {
                        val prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE)
                        val allEntries = prefs.all
                        val keysToRemove = mutableListOf<String>()
                        
                        // Keys are matched first and removed afterwards through one editor, so
                        // each file gets a single commit. For example, "^cache_" removes "cache_a"
                        // and "cache_b" but keeps "old_cache_x".
                        allEntries.keys.forEach { k ->
                            val remove = if (regex != null) {
                                regex.containsMatchIn(k)
                            } else {
                                k == key
                            }
                            if (remove) {
                                keysToRemove.add(k)
                            }
                        }
                        
                        // Files with nothing to remove get no edit and no entry in results.
                        if (keysToRemove.isNotEmpty()) {
                            val editor = prefs.edit()
                            keysToRemove.forEach { editor.remove(it) }
                            editor.commit()
                            
                            val fileResult = JSONObject()
                            fileResult.put("fileName", name)
                            fileResult.put("removedKeys", JSONArray(keysToRemove))
                            fileResult.put("removedCount", keysToRemove.size)
                            results.put(fileResult)
                            totalRemoved += keysToRemove.size
                        }
                    }
                    
                    result.put("success", true)
                    result.put("results", results)
                    result.put("totalRemoved", totalRemoved)
                    result.put("filesProcessed", fileNames.size)
                }
                
                "clear" -> {
                    // Clears every resolved file completely. The key list is copied before clear()
                    // so the reply can name what was removed, and empty files are skipped without
                    // a commit.
                    val fileNames = findSharedPrefsNames(context, fileName, fuzzy)
                    val results = JSONArray()
                    var totalCleared = 0
                    
                    for (name in fileNames) {
                        val prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE)
                        val allEntries = prefs.all
                        val keysToClear = allEntries.keys.toList()
                        
                        if (keysToClear.isNotEmpty()) {
                            prefs.edit().clear().commit()
                            val fileResult = JSONObject()
                            fileResult.put("fileName", name)
                            fileResult.put("clearedKeys", JSONArray(keysToClear))
                            fileResult.put("clearedCount", keysToClear.size)
                            results.put(fileResult)
                            totalCleared += keysToClear.size
                        }
                    }
                    
                    result.put("success", true)
                    result.put("results", results)
                    result.put("totalCleared", totalCleared)
                    result.put("filesProcessed", fileNames.size)
                }
                
                "query" -> {
                    val fileNames = findSharedPrefsNames(context, fileName, fuzzy)
                    val results = JSONArray()
                    var totalMatched = 0
                    
                    // The key filter uses a regex only when useRegex is set and the pattern
                    // compiles. Otherwise a non-empty key means exact equality, and an empty key
                    // matches every entry.
                    val keyRegex = if (useRegex && !isKeyEmpty) {
                        try {
                            Regex(key!!)
                        } catch (e: Exception) {
                            null
                        }
                    } else null
                    // valuePattern takes precedence over valueFilter. A pattern that fails to
                    // compile leaves valueRegex null, so the substring filter applies, or no value
                    // filter at all if valueFilter is empty.
                    val valueRegex = if (!valuePattern.isNullOrEmpty()) {
                        try {
                            Regex(valuePattern)
                        } catch (e: Exception) {
                            null
                        }
                    } else null
                    
                    for (name in fileNames) {
                        val prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE)
                        val allEntries = prefs.all
                        val matchedEntries = JSONArray()
                        
                        allEntries.forEach { (k, v) ->
                            var keyMatches = true
                            if (keyRegex != null) {
                                keyMatches = keyRegex.containsMatchIn(k)
                            } else if (!isKeyEmpty) {
                                keyMatches = k == key
                            }
                            
                            var valueMatches = true
                            // Values are compared through toString, so a Boolean true matches
                            // valueFilter "tru". An empty key with valueFilter "http" returns
                            // every entry whose text contains "http".
                            val actualValue = v?.toString() ?: ""
                            if (valueRegex != null) {
                                valueMatches = valueRegex.containsMatchIn(actualValue)
                            } else if (!valueFilter.isNullOrEmpty()) {
                                valueMatches = actualValue.contains(valueFilter)
                            }
                            
                            // An entry is returned only when both the key test and the value test
                            // pass; a missing filter counts as a pass.
                            if (keyMatches && valueMatches) {
                                val entryObj = JSONObject()
                                entryObj.put("key", k)
                                entryObj.put("value", actualValue)
                                entryObj.put("type", getValueType(v))
                                matchedEntries.put(entryObj)
                                totalMatched++
                            }
                        }
                        
                        if (matchedEntries.length() > 0) {
                            val fileResult = JSONObject()
                            fileResult.put("fileName", name)
                            fileResult.put("entries", matchedEntries)
                            fileResult.put("matchedCount", matchedEntries.length())
                            results.put(fileResult)
                        }
                    }
                    
                    result.put("success", true)
                    result.put("results", results)
                    result.put("totalMatched", totalMatched)
                    // filesSearched counts every resolved file, including those with no hits.
                    result.put("filesSearched", fileNames.size)
                }
                
                "remove" -> {
                    val fileNames = findSharedPrefsNames(context, fileName, fuzzy)
                    
                    // A regex remove calls this method again as batch_remove and returns that
                    // reply unchanged. The reply therefore carries action "batch_remove" and no
                    // "existed" field, and an invalid pattern falls back to exact matching there.
                    // The nested call makes its own i/o pair, so calling o here keeps this level
                    // balanced.
                    if (useRegex && !isKeyEmpty) {
                        val batchResult = handleSharedPrefsAction(context, "batch_remove", fileName, fuzzy, 
                            key, true, value, valueType, valueFilter, valuePattern)
                        AppMethodBeat.o(11808)
                        return batchResult
                    } else if (isKeyEmpty) {
                        result.put("success", false)
                        result.put("error", "key不能为空")
                        AppMethodBeat.o(11808)
                        return result.toString()
                    }
                    
                    // A non-regex remove works on only the first resolved file, or on the
                    // package-named default.
                    val actualFileName = fileNames.firstOrNull() 
                        ?: "${context.packageName}_preferences"
                    val prefs = context.getSharedPreferences(actualFileName, Context.MODE_PRIVATE)
                    result.put("fileName", actualFileName)
                    result.put("key", key)
                    // existed is read before the removal. success is the commit result, so
                    // removing an absent key still reports success with existed false.
                    result.put("existed", prefs.contains(key))
                    result.put("success", prefs.edit().remove(key).commit())
                }
                
                "has_key" -> {
                    val fileNames = findSharedPrefsNames(context, fileName, fuzzy)
                    
                    // This follows the same regex rules as get: an invalid pattern is an error,
                    // and matching is partial via containsMatchIn. "exists" is true when any file
                    // has at least one matching key.
                    if (useRegex && !isKeyEmpty) {
                        val regex = try {
                            Regex(key!!)
                        } catch (e: Exception) {
                            null
                        }
                        if (regex == null) {
                            result.put("success", false)
                            result.put("error", "无效的正则表达式: $key")
                            AppMethodBeat.o(11808)
                            return result.toString()
                        }
                        val results = JSONArray()
                        var totalMatched = 0
                        
                        for (name in fileNames) {
                            val prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE)
                            val allEntries = prefs.all
                            val matchedKeys = mutableListOf<String>()
                            
                            allEntries.keys.forEach { k ->
                                if (regex.containsMatchIn(k)) {
                                    matchedKeys.add(k)
                                }
                            }
                            
                            if (matchedKeys.isNotEmpty()) {
                                val fileResult = JSONObject()
                                fileResult.put("fileName", name)
                                fileResult.put("matchedKeys", JSONArray(matchedKeys))
                                fileResult.put("matchedCount", matchedKeys.size)
                                results.put(fileResult)
                                totalMatched += matchedKeys.size
                            }
                        }
                        
                        result.put("success", true)
                        result.put("pattern", key)
                        result.put("results", results)
                        result.put("totalMatched", totalMatched)
                        result.put("exists", totalMatched > 0)
                    } else if (!isKeyEmpty) {
                        // The exact check looks only at the first resolved file, or at the
                        // package-named default.
                        val actualFileName = fileNames.firstOrNull() 
                            ?: "${context.packageName}_preferences"
                        val prefs = context.getSharedPreferences(actualFileName, Context.MODE_PRIVATE)
                        result.put("fileName", actualFileName)
                        result.put("key", key)
                        result.put("success", true)
                        result.put("exists", prefs.contains(key))
                    } else {
                        result.put("success", false)
                        result.put("error", "key不能为空")
                        AppMethodBeat.o(11808)
                        return result.toString()
                    }
                }
                
                "list_files" -> {
                    // list_files ignores fileName, fuzzy and key. It lists the shared_prefs folder
                    // under the app's data directory, and a missing folder gives an empty list
                    // with success true.
                    val spDir = File(context.applicationInfo.dataDir, "shared_prefs")
                    val filesArray = JSONArray()
                    
                    if (spDir.exists() && spDir.isDirectory) {
                        spDir.listFiles()?.forEach { file ->
                            if (file.name.endsWith(".xml")) {
                                val fileObj = JSONObject()
                                fileObj.put("name", file.name.removeSuffix(".xml"))
                                fileObj.put("fullName", file.name)
                                fileObj.put("size", file.length())
                                fileObj.put("sizeFormatted", formatFileSize(file.length()))
                                fileObj.put("lastModified", file.lastModified())
                                // The formatted time uses the device's default locale and time
                                // zone, while lastModified also gives raw epoch milliseconds.
                                val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
                                fileObj.put("lastModifiedFormatted", dateFormat.format(Date(file.lastModified())))
                                filesArray.put(fileObj)
                            }
                        }
                    }
                    
                    result.put("success", true)
                    result.put("files", filesArray)
                    result.put("count", filesArray.length())
                    result.put("spDirectory", spDir.absolutePath)
                }
                
                else -> {
                    // An unknown action is a normal reply with success false, not an exception,
                    // and still reaches the shared exit below.
                    result.put("success", false)
                    result.put("error", "不支持的操作: $action")
                }
            }
        } catch (e: Exception) {
            // Any exception from the prefs, the JSON building or the file system ends up here. The
            // reply carries only success false and the message, which reads "操作失败: null" when the
            // exception has no message, and has no "action" field.
            val errorResult = JSONObject()
            errorResult.put("success", false)
            errorResult.put("error", "操作失败: ${e.message}")
            AppMethodBeat.o(11808)
            return errorResult.toString()
        }
        
        // Normal exit, shared by every branch that did not return early.
        AppMethodBeat.o(11808)
        return result.toString()
    }

}
