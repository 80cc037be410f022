/*
 * Turns a project folder of plain-text and JSON files into a ProjectModel, and imports whole
 * project folders from disk or from a zip. buildProjectModel is the hub: it walks one directory,
 * routes each file by name to a load/parse pair, and combines the results. Scan ids, extrinsic
 * matrix blocks and floors are matched to each other by line position. Feature files become
 * FeatureModels and projectInfo.json supplies closeups and mosaics. loadProjectFromInfoZip and
 * importLocalProject unpack archives first, choose the directory to hand to buildProjectModel, and
 * surface its error half as a thrown exception.
 */
package com.lansaren.android.project

import androidx.annotation.WorkerThread
import com.lansaren.android.Material
import com.lansaren.android.log.RsLog
import com.lansaren.android.model.CloseupModel
import com.lansaren.android.model.DeviceType
import com.lansaren.android.model.FeatureModel
import com.lansaren.android.model.FloorModel
import com.lansaren.android.model.LocationType
import com.lansaren.android.model.MosaicModel
import com.lansaren.android.model.PointMedias
import com.lansaren.android.model.PointMosaicMask
import com.lansaren.android.model.PointResource
import com.lansaren.android.model.ProjectModel
import com.lansaren.android.model.RsException
import com.lansaren.android.model.ScanModel
import com.lansaren.android.model.SectionModel
import com.lansaren.android.utils.GeneralUtil
import com.lansaren.android.utils.JsonUtil
import com.lansaren.android.utils.MatrixUtil
import com.lansaren.android.utils.UploadHelper
import com.lansaren.android.utils.ZipUtils
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.InputStream
import java.text.SimpleDateFormat
import java.util.Date

object ProjectFileUtils {
    /**
     * Returns the object itself, so callers can use instance or the object name interchangeably.
     */
    val instance get() = this


    /**
     * A read failure is logged and becomes an empty string, which parseFeatureMatrix turns into
     * (0, empty) rather than an exception.
     */
    fun loadFeatureMatrix(floor: Int, file: File): Pair<Int, List<String>> {
        val matrixStr = try {
            val inputStream = FileInputStream(file)
            readStreamToString(inputStream)
        } catch (e: Exception) {
            RsLog.logProjectFile("getFloorFromFile e = ${e.message}")
            ""
        }
        return parseFeatureMatrix(floor, matrixStr)
    }

    /**
     * The first line is the feature count and every later line is a trimmed matrix row, e.g.
     * "2\nr1\nr2\nr3\nr4" gives (2, [r1, r2, r3, r4]). A header that is not an integer is caught
     * and leaves (0, empty).
     */
    fun parseFeatureMatrix(floor: Int, matrixStr: String): Pair<Int, List<String>> {
        val str = matrixStr.trim()
        if (str.isEmpty()) return Pair(0, emptyList())
        // A zero first argument short-circuits to the empty result, whatever the text holds.
        if (floor == 0) return Pair(0, emptyList())

        val result = ArrayList<String>()
        var featureCount = 0
        try {
            val arrays = str.split("\n")
            arrays.forEachIndexed { index, s ->
                if (index == 0) {
                    featureCount = s.trim().toInt()
                } else {
                    result.add(s.trim())
                }
            }
        } catch (e: Exception) {
            RsLog.logProjectFile("getFeatureMatrixFromStr e = ${e.message}")
        }

        return Pair(featureCount, result)
    }

    /**
     * Splits the rows into featureCount equal groups, and each group becomes one FeatureModel with
     * up to four matrices. Any parse error inside the loop is caught, so the models built before
     * it are still returned.
     */
    fun buildFeatureModels(
        featureType: Int,
        floor: Int,
        featureCount: Int,
        matrixInfos: List<String>
    ): List<FeatureModel> {
        val result = ArrayList<FeatureModel>()

        try {
            val partitioned = partitionMatrixRows(matrixInfos, featureCount)
            // A null partition (rows not divisible by the count) yields no models at all.
            partitioned?.forEach { matrixStrings ->
                var mode = 1

                val reference = if (matrixStrings.isNotEmpty())
                    parseMatrixLine(matrixStrings[0])
                else null

                val point1 = if (matrixStrings.size >= 2)
                    parseMatrixLine(matrixStrings[1])
                else null

                val point2 = if (matrixStrings.size >= 3)
                    parseMatrixLine(matrixStrings[2])
                else null

                val point3 = if (matrixStrings.size >= 4)
                    parseMatrixLine(matrixStrings[3])
                else null

                // The orientation comes from the third value of the first and fourth rows:
                // reference 0.5 and point3 1.2 keeps mode 1, while 1.2 and 0.5 gives mode 2.
                // Groups with fewer than four rows are always mode 2.
                if (point3 != null) {
                    // When point3 exists the group has at least four rows, so reference was parsed
                    // as well.
                    if (reference!![14] > point3[14]) {
                        mode = 2
                    }
                } else {
                    mode = 2
                }
                FeatureModel().apply {
                    this.featureType = featureType
                    this.orientation = mode

                    reference?.let {
                        it[13] = it[13]
                        this.updateMatrix1(it)
                    }

                    point1?.let {
                        it[13] = it[13]
                        this.updateMatrix2(it)
                    }

                    point2?.let {
                        it[13] = it[13]
                        this.updateMatrix3(it)
                    }

                    point3?.let {
                        it[13] = it[13]
                        this.updateMatrix4(it)
                    }

                    // Non-negative floors are shifted up by one (file floor 0 becomes floorIndex
                    // 1) and negative floors stay as they are, matching the rule for scans in
                    // buildProjectModel.
                    val fixFloor = if (floor >= 0) floor + 1 else floor
                    // The id is built from the nanosecond clock, so models from the same file get
                    // distinct ids only as far as the clock advances between them.
                    this.featureId = System.nanoTime().toString()
                    this.floorIndex = fixFloor
                    result.add(this)
                }
            }
        } catch (e: Exception) {
            RsLog.logProjectFile("getFeatureModels e = ${e.message}")
        }

        return result
    }

    /**
     * Returns (floor, featureType), or null when no integer floor follows the first underscore.
     * For example "mirrors_2.txt" gives (2, 1), while an unknown prefix such as "foo_3.txt" still
     * gives (3, 0).
     */
    fun parseFeatureFileInfo(fileName: String): Pair<Int, Int>? {
        val featureType: Int = when {
            fileName.startsWith("mirrors_") && fileName.endsWith(".txt") -> {
                1
            }

            fileName.startsWith("glass3d_") && fileName.endsWith(".txt") -> {
                2
            }

            fileName.startsWith("windows_") && fileName.endsWith(".txt") -> {
                3
            }

            fileName.startsWith("trims_") && fileName.endsWith(".txt") -> {
                4
            }

            fileName.startsWith("scissor3d_") && fileName.endsWith(".txt") -> {
                5
            }

            fileName.startsWith("bearingWalls_") && fileName.endsWith(".txt") -> {
                6
            }
            else -> {
                0
            }
        }

        val floor: Int = try {
            val splits = fileName.split("_")
            // Takes the text between the first underscore and the first dot after it:
            // "trims_-1.txt" gives -1.
            splits[1].split(".")[0].toInt()
        } catch (e: Exception) {
            RsLog.logProjectFile("getFeatureTypeFromFile parseFloor failed e = ${e.message}")
            -1000
        }

        // -1000 is the failure marker, so a file whose floor really reads -1000 is also rejected.
        if (floor != -1000) {
            return Pair(floor, featureType)
        } else {
            return null
        }
    }

    fun loadAlignedFloors(file: File): List<Int> {
        val floorStr = try {
            val inputStream = FileInputStream(file)
            readStreamToString(inputStream)
        } catch (e: Exception) {
            RsLog.logProjectFile("getFloorFromFile e = ${e.message}")
            ""
        }
        return parseFloors(floorStr)
    }

    /**
     * One integer per line. A line that fails to parse stops the loop, and the floors read before
     * it are kept.
     */
    fun parseFloors(floorStr: String): List<Int> {
        val str = floorStr.trim()
        if (str.isEmpty()) return emptyList()
        val result = ArrayList<Int>()
        try {
            val arrays = str.split("\n")
            arrays.forEach { item ->
                result.add(item.trim().toInt())
            }
        } catch (e: Exception) {
            RsLog.logProjectFile("getFloorFromStr e = ${e.message}")
        }
        return result
    }

    fun loadExtrinsicMatrix(file: File): Pair<Int, List<String>> {
        val matrixStr = try {
            val inputStream = FileInputStream(file)
            readStreamToString(inputStream)
        } catch (e: Exception) {
            RsLog.logProjectFile("getMatrixFromFile e = ${e.message}")
            ""
        }
        return parseExtrinsicMatrix(matrixStr)
    }

    /**
     * Same layout as the feature files: a scan count header, then rows that buildProjectModel
     * later splits into one block per scan. For example a header of 3 with 12 rows gives 4 rows
     * per scan.
     */
    fun parseExtrinsicMatrix(matrixStr: String): Pair<Int, List<String>> {
        val result = ArrayList<String>()
        var scanCount = 0
        try {
            val str = matrixStr.trim()
            if (str.isEmpty()) return Pair(0, emptyList())
            val arrays = str.split("\n")
            arrays.forEachIndexed { index, string ->
                if (index == 0) {
                    scanCount = string.trim().toInt()
                } else {
                    result.add(string.trim())
                }
            }
        } catch (e: Exception) {
            RsLog.logProjectFile("getMatrixFromStr e = ${e.message}")
        }
        return Pair(scanCount, result)
    }

    /**
     * The id is turned into a project key only when it is non-empty; otherwise null goes through
     * and parsePointResource skips storing anything.
     */
    fun loadPointResource(serverProjectId: String?, file: File): PointResource? {
        val json = try {
            val inputStream = FileInputStream(file)
            readStreamToString(inputStream)
        } catch (e: Exception) {
            RsLog.logProjectFile("getPointMediasFromFile e = ${e.message}")
            ""
        }
        return parsePointResource(
            if (!serverProjectId.isNullOrEmpty()) {
                UploadHelper.buildProjectKey(serverProjectId)
            } else {
                null
            }, json
        )
    }

    /**
     * Returns either a model or an error, never both. The -10001 error is used for a missing
     * directory, and 60000 for absent or empty extrinsic data.
     */
    fun buildProjectModel(serverProjectId: String? = null, dir: File): Pair<ProjectModel?, RsException?> {
        if (!dir.exists()) {
            return Pair(null, RsException(-10001, "file not exist"))
        }

        RsLog.logProjectFile("getProjectModelFromFiles dir = ${dir.absolutePath}")

        val scanIds = ArrayList<String>()
        val floors = ArrayList<Int>()
        val featureModels = ArrayList<FeatureModel>()
        val bindCloseupPoints = linkedSetOf<PointMedias>()
        val closeupList = ArrayList<CloseupModel>()
        var mosaicList: List<PointMosaicMask> = ArrayList()
        var matrix: Pair<Int, List<String>>? = null

        // The order of listFiles is not fixed, so each singleton file is taken only the first time
        // it is seen.
        dir.listFiles()?.let { files ->
            for (file in files) {
                val fileName = file.name
                RsLog.logProjectFile("find file $fileName")
                when (fileName) {
                    "aligned.txt" -> {
                        if (scanIds.isEmpty()) {
                            val result = loadScanIds(file)
                            scanIds.addAll(result)
                            RsLog.logProjectFile("find scanIds size =  ${result.size}")
                        }
                    } // scanId
                    "extrinsics.txt" -> {
                        if (matrix == null) {
                            matrix = loadExtrinsicMatrix(file)
                            RsLog.logProjectFile("find matrix size =  ${matrix!!.first}")
                        }
                    } // matrix
                    "aligned_floors.txt" -> {
                        if (floors.isEmpty()) {
                            val result = loadAlignedFloors(file)
                            floors.addAll(result)
                            RsLog.logProjectFile("find floor size =  ${result.size}")
                        }
                    } // floor
                    "projectInfo.json" -> {
                        // When parsing yields nothing, this file is skipped and the loop moves on
                        // to the next one.
                        val pointResource = loadPointResource(serverProjectId, file) ?: continue
                        pointResource.closeup?.let {
                            bindCloseupPoints.addAll(it)
                            // The closeups are derived from the whole accumulated set rather than
                            // only the newly added points.
                            closeupList.addAll(Material.getAllCloseups(bindCloseupPoints))
                        } // closeup
                        pointResource.mosaic?.let {
                            mosaicList = it
                        } // mosaic
                    }

                    else -> {
                        // Any name not matched above is tried as a feature file; names without an
                        // underscore-separated integer are ignored.
                        val featureFileInfo = parseFeatureFileInfo(file.name)
                        if (featureFileInfo != null) {
                            val (floor, featureType) = featureFileInfo
                            RsLog.logProjectFile("find feature type =  $featureType floor = $floor")

                            // The feature type is passed as the first argument, so a type of 0
                            // (unknown prefix) returns no rows.
                            val matrixInfo = loadFeatureMatrix(featureType, file)
                            val featureCount = matrixInfo.first
                            RsLog.logProjectFile("featureCount = $featureCount")
                            val matrixList = matrixInfo.second
                            // A zero count is skipped here because partitionMatrixRows divides by
                            // the count.
                            if (featureCount > 0) {
                                featureModels.addAll(buildFeatureModels(featureType, floor, featureCount, matrixList))
                            }
                        }
                    } // featureModel
                }
            }
        }

        if (matrix == null) return Pair(null, RsException(60000, "matrix info is null"))

        val scanModels = java.util.ArrayList<ScanModel>()
        // A zero scan count is treated like a missing matrix, which avoids dividing by zero in
        // partitionMatrixRows.
        val matrixPartitioned = if (matrix!!.first == 0) null else partitionMatrixRows(matrix!!.second, matrix!!.first)
        if (matrixPartitioned == null) {
            return Pair(null, RsException(60000, "matrix strings is null"))
        }
        // Scan ids, matrix blocks and floors are matched by position. A scan whose index has no
        // block or no floor is logged and dropped, while the others keep their place.
        scanIds.forEachIndexed { index, scanId ->
            val matrixStrings = matrixPartitioned.getOrNull(index)
            if (matrixStrings == null) {
                RsLog.logDefault("the scan $scanId has no matrixStr and ignore it")
                return@forEachIndexed
            }

            val floor = floors.getOrNull(index)
            if (floor == null) {
                RsLog.logDefault("the scan $scanId has no floor and ignore it")
                return@forEachIndexed
            }
            // Rejoins the block's rows with newlines and no trailing newline, the text form that
            // GeneralUtil parses.
            val matrixStr = StringBuilder()
            matrixStrings.forEachIndexed { index, string ->
                matrixStr.append(string)
                if (index < matrixStrings.size - 1) {
                    matrixStr.append("\n")
                }
            }
            val scanModel = ScanModel().apply {
                this.scanId = scanId
                this.matrix = GeneralUtil.matrixToString(GeneralUtil.stringToMatrixTransposed(matrixStr.toString()))

                val fixFloor = if (floor >= 0) {
                    floor + 1
                } else {
                    floor
                }
                this.floorIndex = fixFloor
                // Attaches a mosaic only when projectInfo.json listed a mask for this exact scan
                // id.
                val mosaicMask = mosaicList.find { it.scanId == this.scanId }
                if (mosaicMask != null) {
                    RsLog.logDefault("mosaic download scan ${this.scanId} ${mosaicMask.cube_mask}")
                    this.mosaic = MosaicModel(mosaicMask.cube_mask)
                }
            }
            scanModels.add(scanModel)
        }

        val projectModel = ProjectModel().apply {
            this.scanModels.addAll(scanModels)
            this.featureModels.addAll(featureModels)
            this.bindCloseupPoints = bindCloseupPoints
            this.closeupList = closeupList
        }

        // fill sections
        val set = mutableSetOf<Int>()
        // Collects each distinct floorIndex used by the scans, so a floor with no scans only
        // appears through the two defaults added below.
        scanModels.forEach { scan ->
            set.add(scan.floorIndex)
        }
        val floorModels = ArrayList<FloorModel>()
        set.forEach { floor ->
            val floorModel = FloorModel().apply {
                this.floor = floor
                if (floor == 1) {
                    this.selected = true
                }
            }
            floorModels.add(floorModel)
        }
        // Floors 1000 and 1 are always present in the result, even with no scans on them.
        if (floorModels.firstOrNull { it.floor == 1000 } == null) {
            floorModels.add(FloorModel.of(1000))
        }
        if (floorModels.firstOrNull { it.floor == 1 } == null) {
            floorModels.add(FloorModel.of(1))
        }
        // Floor 1 gets a selected section before the loop, so the loop adds one for it only if the
        // floor model still reports no sections.
        projectModel.sections.add(SectionModel(1, 1).apply {
            this.selected = true
        })

        // sorted
        projectModel.floors.clear()
        projectModel.floors.addAll(floorModels)
        // Floors end up in ascending numeric order, e.g. -1, 1, 2, 1000.
        if (projectModel.floors.size > 1) {
            projectModel.floors.sortBy { floorModel -> floorModel.floor }
        }
        projectModel.floors.forEach { floorModel ->
            val scans = projectModel.scanModels.filter { scanModel -> scanModel.floorIndex == floorModel.floor }
            floorModel.scanSize = scans.size
            // Every floor reporting zero or fewer sections gets one default selected section
            // numbered by its floor.
            if (floorModel.sectionSize <= 0) {
                projectModel.sections.add(SectionModel(floorModel.floor, 1).apply {
                    this.selected = true
                })
            }
        }

        RsLog.logDefault("getProjectModelFromFiles projectMode = $projectModel")
        return Pair(projectModel, null)
    }

    fun loadScanIds(file: File): List<String> {
        val scanIdStr = try {
            val inputStream = FileInputStream(file)
            readStreamToString(inputStream)
        } catch (e: Exception) {
            RsLog.logProjectFile("getScanIdsFromFile e = ${e.message}")
            ""
        }

        return parseScanIds(scanIdStr)
    }

    /**
     * Lines are split but not trimmed, so each id keeps any spaces around it.
     */
    fun parseScanIds(scanIdStr: String): List<String> {
        val str = scanIdStr.trim()
        if (str.isEmpty()) return emptyList()
        return str.split("\n")
    }

    /**
     * With a non-empty key, closeup names and mosaic data are recorded through ProjectDataManager
     * before the parsed resource is returned; empty lists are not recorded.
     */
    fun parsePointResource(serverProjectId: String?, json: String): PointResource {
        val pointResource = JsonUtil.fromJson(json, PointResource::class.java)
        if (!serverProjectId.isNullOrEmpty()) {
            pointResource.closeup?.let { it ->
                if (it.isNotEmpty()) {
                    val closeupNames = Material.getCloseupNames(pointResource.closeup)
                    ProjectDataManager.saveServiceResourceIds(serverProjectId, closeupNames)
                }
            }
            pointResource.mosaic?.let { it ->
                if (it.isNotEmpty()) {
                    ProjectDataManager.saveLocalUploadedMosaic(serverProjectId, pointResource.mosaic)
                }
            }
        }
        return pointResource
    }

    /**
     * Unpacks the zip beside itself and builds from a child directory named after dbVersion when
     * one exists, otherwise from the zip's own folder. Failures from unzip or from
     * buildProjectModel are thrown.
     */
    @WorkerThread
    fun loadProjectFromInfoZip(serviceProjectId: String, infoZip: File, dbVersion: String): ProjectModel {
        var file = infoZip.parentFile!!
        val unzipFiles = ZipUtils.unzipFile(infoZip, infoZip.parentFile, "")
        if (unzipFiles.isNullOrEmpty()) {
            throw RsException(400006, "info zip file unzip null or empty $unzipFiles")
        }

        file.listFiles()?.let {
            it.forEach { sonFile ->
                if (sonFile.name == dbVersion) {
                    file = sonFile
                    return@let
                }
            }
        }

        RsLog.logDefault("最后的文件为 ${file.absolutePath}")
        val resultPair = buildProjectModel(serviceProjectId, file)
        if (resultPair.second != null) {
            throw resultPair.second!!
        } else {
            val model = resultPair.first!!
            RsLog.logDefault("解析出model $model")
            return model
        }
    }

    /**
     * Expects a folder with info and derived subfolders. It builds the model from the newest
     * version folder under info, stamps it as a new locally imported project, then unpacks each
     * scan's zip from derived into that scan's folder. Structural problems throw, while per-scan
     * unzip failures only drop that scan.
     */
    @WorkerThread
    fun importLocalProject(projectFile: File): ProjectModel {
        if (!projectFile.exists()) {
            throw FileNotFoundException("文件不存 ${projectFile.absolutePath}")
        }

        if (!projectFile.isDirectory) {
            throw Exception("文件不是一个目录")
        }

        val sonFileList = projectFile.listFiles()

        if (sonFileList.isNullOrEmpty()) {
            throw Exception("文件目录为空")
        }

        var infoDir: File? = null
        var derivedDir: File? = null
        for (file in sonFileList) {
            if (file.name == "info") {
                infoDir = file
            } else if (file.name == "derived") {
                derivedDir = file
            }
        }

        if (infoDir == null) {
            throw Exception("info目录为空")
        }
        if (derivedDir == null) {
            throw Exception("derived目录为空")
        }

        // 寻找最后的dbVersion
        val allDBVersionLogs = infoDir.listFiles()
        var dbVersionFile: File? = null
        // Keeps the entry whose name is greatest when compared as strings, so the choice follows
        // character order rather than numeric value.
        if (!allDBVersionLogs.isNullOrEmpty()) {
            dbVersionFile = allDBVersionLogs[0]
            var lastPath = dbVersionFile!!.name

            for (i in 1..allDBVersionLogs.lastIndex) {
                val file = allDBVersionLogs[i]
                val path = file.name
                if (lastPath < path) {
                    lastPath = path
                    dbVersionFile = file
                }
            }
        }

        if (dbVersionFile == null) {
            throw Exception("dbVersion目录为空")
        }

        RsLog.logDefault("-------找到dbVersion目录 ${dbVersionFile.name}")

        // txt.zip
        val txtZipFile = dbVersionFile.listFiles()?.firstOrNull { it.name == "txt.zip" }
        if (txtZipFile != null) {
            ZipUtils.unzipFile(txtZipFile, txtZipFile.parentFile, "")
        }

        val resultPair = buildProjectModel(dir = dbVersionFile)

        if (resultPair.second != null) {
            throw resultPair.second!!
        }
        val projectModel = resultPair.first!!
        val now = System.currentTimeMillis()
        // The project id and all time fields come from the same millisecond reading, so they agree
        // with each other.
        projectModel.projectId = "project-${now}"
        // A missing identity or uid is stored as an empty string.
        projectModel.identity = UserCenter.getIdentity() ?: ""
        projectModel.uid = UserCenter.getUid() ?: ""
        projectModel.projectName = "本地导入项目"
        val projectCreateTime = SimpleDateFormat("yyyy/MM/dd").format(Date(now))
        projectModel.projectCreateTime = projectCreateTime
        projectModel.createTime = now.toString()
        projectModel.createTimeStr = now
        projectModel.modifyTime = now.toString()
        projectModel.modifyTimeStr = now
        projectModel.device_type = DeviceType.GALOIS.value
        projectModel.shootType = LocationType.LOCAL.value
        projectModel.isManualNamed = false
        projectModel.isNew = true
        RsLog.logDefault("-----projectModel $projectModel")
        // 拷贝点位数据
        val zipList = derivedDir.listFiles()?.filter {
            it.name.endsWith(".zip")
        }

        // Only a missing listing throws; a derived folder with no zip files just leaves every scan
        // without data.
        if (zipList == null) {
            throw Exception("点位数据为空")
        }
        val errorScanModels = java.util.ArrayList<ScanModel>()
        // Scans with no matching zip are kept as they are; only scans whose unpacking throws are
        // collected for removal.
        projectModel.scanModels.forEach lit@{ scanModel ->
            val zip = zipList.find { it.name.replace(scanModel.scanId, "") == ".zip" }
            if (zip != null) {
                RsLog.logDefault("------发现点位 ${scanModel.scanId}的数据，进行解压拷贝")
                try {
                    // A null scan folder is turned into an exception, so it lands in the same
                    // removal path as an unzip failure.
                    val scanDir = ProjectFileManager.getScanDir(projectModel.projectId, scanModel.scanId)
                        ?: throw Exception("点位目录为空")

                    val files = scanDir.listFiles()
                    // only unzip into an existing, empty scan directory
                    if (files != null && files.isEmpty()) {
                        ZipUtils.unzipFile(zip, scanDir, "")
                        zip.delete()
                    } else {
                        RsLog.logDefault("${scanModel.scanId} 点位已存在")
                        // This true stands for the skipped case, so that each branch produces a
                        // Boolean for the log below.
                        true
                    }
                } catch (e: Exception) {
                    RsLog.logDefault("解压失败 ${scanModel.scanId} ${e.message}")
                    errorScanModels.add(scanModel)
                }.apply {
                    RsLog.logDefault("解压完成后，删除 zip $this")
                }
            }
        }
        // Removal happens after the loop so the list is not changed while being iterated.
        projectModel.scanModels.removeAll(errorScanModels)
        return projectModel
    }

    /**
     * Returns featureCount groups of equal size, e.g. 12 rows and a count of 3 give 3 groups of 4
     * rows. Rows that do not divide evenly, such as 10 rows and a count of 3, give null. A zero
     * count throws ArithmeticException, so callers check it first.
     */
    fun partitionMatrixRows(matrixInfos: List<String>, featureCount: Int): List<List<String>>? {
        val totalLines = matrixInfos.size

        if (totalLines % featureCount != 0) {
            return null
        }

        val linesPerMatrix = totalLines / featureCount
        val result = ArrayList<List<String>>(featureCount)

        var index = 0
        repeat(featureCount) {
            val matrixLines = ArrayList<String>(linesPerMatrix)
            repeat(linesPerMatrix) {
                matrixLines.add(matrixInfos[index])
                index++
            }
            result.add(matrixLines)
        }

        return result
    }

    fun readStreamToString(inputStream: InputStream): String {
        // collect all bytes first so multi-byte characters are not split between reads
        val output = ByteArrayOutputStream()
        try {
            val buffer = ByteArray(1024)
            var count: Int
            while (inputStream.read(buffer).also { count = it } != -1) {
                output.write(buffer, 0, count)
            }
        } catch (e: Exception) {
            // The error is passed on unchanged; the finally block still closes the stream whether
            // reading succeeded or failed.
            throw e
        } finally {
            try {
                inputStream.close()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        // The bytes are decoded with the platform default charset.
        return String(output.toByteArray())
    }

    /**
     * Reads the first three numbers of a space-separated line into positions 12, 13 and 14 of the
     * array from MatrixUtil.identityMatrix. For example "1 2.5 -3" sets them to 1.0, 2.5 and -3.0.
     * Extra spaces give empty pieces that are dropped, fewer than three numbers throw, and any
     * numbers after the third are ignored.
     */
    fun parseMatrixLine(line: String): FloatArray {
        val matrix = MatrixUtil.identityMatrix()
        val result = line.split(" ")
            .filter { it.isNotEmpty() }
            .map { it.toFloat() }

        matrix[12] = result[0]
        matrix[13] = result[1]
        matrix[14] = result[2]
        return matrix
    }
}
