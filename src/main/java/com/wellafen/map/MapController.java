/*
 * Runs one battle map: it holds the camera, the visible tile window, the enemy, tower, squad and
 * marker lists, the wave spawn cursor and the base lives. loadLevel resets everything, loads the
 * TileSet grid and sizes the per-cell arrays. Each frame, update moves the camera, spawns monsters
 * and rebuilds a Y-sorted draw list. tick then lets towers, hunters and the battle effect pick
 * targets from snapshots. draw renders tiles and sprites and removes sprites that died or reached
 * the end. A phase counter links update and tick: update snapshots the lists when phase is 0 or 4
 * and sets 2, and tick consumes phase 2 and sets 4. onTouch drives drag scrolling, tower placement
 * and tower selection.
 */
package com.wellafen.map;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;

import com.calveRio.GameApp;
import com.calveRio.sprite.Sprite;
import com.calveRio.tile.TileSet;
import com.wellafen.actor.BuildTower;
import com.wellafen.actor.BaseTower;
import com.wellafen.actor.GridPoint;
import com.wellafen.actor.Hunter;
import com.wellafen.actor.Marker;
import com.wellafen.actor.ShooterTower;
import com.wellafen.actor.Stage3Shooter;
import com.wellafen.actor.Stage4Shooter;
import com.wellafen.actor.Unit;
import com.wellafen.attack.Monster;
import com.wellafen.audio.SoundManager;
import com.wellafen.audio.Sounds;
import com.wellafen.app.MainActivity;
import com.wellafen.hint.GameState;
import com.wellafen.hint.RuntimeFlags;
import com.wellafen.level.CurlConfig;
import com.wellafen.level.GameData;
import com.wellafen.level.ShareController;
import com.wellafen.storage.GameConfig;

import java.util.ArrayList;
import java.util.Iterator;

public final class MapController
{
  /**
   * Shared instance. The constructor also assigns itself here, so each new MapController replaces
   * the one created at class load.
   */
  public static MapController instance=new MapController();
  /* 地图数据 */
  public final String mapDataName="MapData";
  /**
   * Index into GameData.levels, also passed to TileSet.load.
   */
  public int level;
  /**
   * Columns and rows come from TileSet.instance.grid, which is indexed grid[row][col].
   */
  public int mapCols;
  public int mapRows;
  /**
   * One tile narrower than the column count: 12 columns give 12*78-78 = 858 px.
   */
  public int mapWidthPx;
  public int mapHeightPx;
  /* 摄像机 */
  private boolean cameraSnap=false;
  /**
   * Current camera offset, subtracted from world coordinates when drawing. update moves it toward
   * the target.
   */
  private int camX,camY;
  /**
   * Destination set by scrollTo. update closes the gap a few pixels per call.
   */
  private int targetCamX,targetCamY;
  /* 瓦片尺寸 */
  public int tileSize=78;
  /**
   * Half a tile (39 for 78). draw adds it to each tile's top-left corner to get the point passed
   * to drawImage.
   */
  public int tileCenter=tileSize/2;
  /* 地块绘制变量 */
  public int[][] topFrameIndex;
  /**
   * First index into decorFrames[tileType] for a cell. initGrid fills it with zeros.
   */
  public int[][] sideVariant;
  /**
   * Per-cell frame counter for the decor animation. It wraps at the length of the chosen variant.
   */
  public int[][] sideFrameIndex;
  /**
   * Scratch fields reused by draw for the tile type and frame lookups of the current cell.
   */
  private int tileType;
  /**
   * Overlay frames of the current cell. Each frame is a flat run of triples: tileInfo index, x
   * offset, y offset.
   */
  private int[][] drawFrames;
  private int frameIdx;
  private int[][][] sideFrames;
  private int sideFrame;
  
  /* 地块帧动画定时器 */
  private boolean frameTimerOn=true;
  /**
   * Milliseconds between animation steps, so 200 gives five steps per second.
   */
  private int frameInterval=200;
  /**
   * Time of the last animation step. tick compares GameApp.now() against it.
   */
  private long lastFlashTime;
  /**
   * True only after a tick call in which frameInterval elapsed. draw then advances the per-cell
   * frame counters once.
   */
  private boolean animTick;
  /* 渲染区域计算 */
  private int margin=3;
  /**
   * Tiles needed to cover the 800 px width, rounded up. 800/78 is 10 with remainder 20, giving 11.
   */
  private int viewCols;
  /**
   * Rows for the 480 px height: 480/78 is 6 with remainder 12, giving 7.
   */
  private int viewRows;
  /**
   * Visible window recomputed by update: draw loops from firstCol up to, but not including,
   * firstCol+colSpan.
   */
  private int firstCol;
  private int colSpan;
  private int firstRow;
  private int rowSpan;
  /**
   * Set on a finger press and cleared on release; it makes camera steps use fastSteps.
   */
  private boolean fastScroll;
  /**
   * Distance thresholds and step sizes. Above 20 px the camera moves 20, above 5 it moves 5, above
   * 3 it moves 3, otherwise 1. For example, a gap of 12 moves 5.
   */
  private int[] slowSteps={20,5,3,1};
  /**
   * The drag variant. A gap of 12 moves 10 and a gap of 8 moves 7.
   */
  private int[] fastSteps={10,7,4,1};
  /**
   * Set whenever the camera moves, so update recomputes the visible window only then.
   */
  private boolean recalcCols=true;
  private boolean recalcRows=true;
  /* 游戏元素容器 */
  private ArrayList enemies=new ArrayList();
  /**
   * Placed towers. onTouch adds them and draw removes those in state 8 or 9.
   */
  private ArrayList towers=new ArrayList();
  /**
   * Copies taken by update at phase 0 or 4 and read by tick. Targeting walks a fixed list while
   * draw removes entries from the live lists.
   */
  private ArrayList enemySnapshot=new ArrayList();
  private ArrayList towerSnapshot=new ArrayList();
  private ArrayList hunterSnapshot=new ArrayList();
  /**
   * Units whose members are hunters. Empty units are dropped once their state is 8.
   */
  public ArrayList squads=new ArrayList();
  public ArrayList markers=new ArrayList();
  /**
   * Everything drawn this frame except the tower being placed. update rebuilds it in battleState 0
   * or 3, and draw removes finished entries.
   */
  private ArrayList drawables=new ArrayList();
  /* 波次生成状态 */
  private Monster lastSpawned;
  /**
   * Monsters spawned so far for the current unit entry.
   */
  private int spawnCount;
  /**
   * Cursor into GameData.levels[level][wave][group][unit]. Each unit entry is read as {count,
   * argument to the Monster constructor, advance rule}.
   */
  private int waveIndex;
  private int groupIndex;
  private int unitIndex;
  /**
   * Time of the last spawn or the last one-second stall check.
   */
  private long lastSpawnTime;
  /**
   * One-second checks counted since the last spawn. It is compared with the entry's advance rule.
   */
  private int stallCount;
  /* 基地血量 */
  private int lives=100;
  /* 触屏坐标辅助 */
  private Point lastTouch;
  /**
   * Cell of the tower being placed, computed in draw and reused by onTouch on release.
   */
  private int tileX,tileY;
  /**
   * Screen offset from draw's arguments. Only the tile layers add it.
   */
  private int drawOffsetX,drawOffsetY;
  /* 游戏流程阶段 */
  private int phase;
  /* 防御塔交互 */
  public BaseTower placing;
  /**
   * Tower whose icon or overlay is shown. It is set when a dragged-on tower is released.
   */
  public BaseTower selected;
  /**
   * Tower that claimed the current press. It becomes selected on release if its dragged flag is
   * set.
   */
  public BaseTower hovered;
  public MapController()
  {
    // Re-points the static instance at the newest object.
    instance=this;
  }

  /* 快速排序：按Y坐标排序，Y小的优先绘制（在底层） */
  private void sortByY(ArrayList list,int start,int end)
  {
    // Sorts list[start..end] in place by each sprite's Y using Hoare partitioning. The right part
    // is sorted by recursion and the left part by looping with end=j.
    int i;
    int j;
    int y;
    while(true)
    {
      // The pivot is the middle element's Y. Monster and Hunter use posY, BaseTower uses y and
      // Marker uses anchorY; any other sprite counts as 0.
      Sprite tmp=(Sprite)list.get((start+end)/2);
      y=0;
      if(tmp instanceof Monster)
      {
        y=((Monster)tmp).posY;
      }
      else if(tmp instanceof BaseTower)
      {
        y=((BaseTower)tmp).y;
      }
      else if(tmp instanceof Hunter)
      {
        y=((Hunter)tmp).posY;
      }
      else if(tmp instanceof Marker)
      {
        y=((Marker)tmp).anchorY;
      }
      // Example with Y values [30,10,20]. The pivot is 10 and the first pass swaps 30 and 10.
      // sortByY(1,2) then swaps 30 and 20, giving [10,20,30].
      i=start;
      j=end;
      do
      {
        int cy=0;
        tmp=(Sprite)list.get(i);
        if(tmp instanceof Monster)
        {
          cy=((Monster)tmp).posY;
        }
        else if(tmp instanceof BaseTower)
        {
          cy=((BaseTower)tmp).y;
        }
        else if(tmp instanceof Hunter)
        {
          cy=((Hunter)tmp).posY;
        }
        else if(tmp instanceof Marker)
        {
          cy=((Marker)tmp).anchorY;
        }
        // Moves i right past elements with a smaller Y. Each continue re-tests the condition with
        // the new cy, and i<end keeps i inside the range.
        while(cy-y<0&&i<end)
        {
          i++;
          tmp=(Sprite)list.get(i);
          if(tmp instanceof Monster)
          {
            cy=((Monster)tmp).posY;
            continue;
          }
          if(tmp instanceof BaseTower)
          {
            cy=((BaseTower)tmp).y;
            continue;
          }
          if(tmp instanceof Hunter)
          {
            cy=((Hunter)tmp).posY;
            continue;
          }
          if(tmp instanceof Marker)
          {
            cy=((Marker)tmp).anchorY;
            continue;
          }
        }
        cy=0;
        Sprite s=(Sprite)list.get(j);
        if(s instanceof Monster)
        {
          cy=((Monster)s).posY;
        }
        else if(s instanceof BaseTower)
        {
          cy=((BaseTower)s).y;
        }
        else if(s instanceof Hunter)
        {
          cy=((Hunter)s).posY;
        }
        else if(s instanceof Marker)
        {
          cy=((Marker)s).anchorY;
        }
        // Moves j left past elements with a larger Y, stopping at start.
        while(cy-y>0&&j>start)
        {
          j--;
          Sprite ss=(Sprite)list.get(j);
          if(ss instanceof Monster)
          {
            cy=((Monster)ss).posY;
            continue;
          }
          if(ss instanceof BaseTower)
          {
            cy=((BaseTower)ss).y;
            continue;
          }
          if(ss instanceof Hunter)
          {
            cy=((Hunter)ss).posY;
            continue;
          }
          if(ss instanceof Marker)
          {
            cy=((Marker)ss).anchorY;
            continue;
          }
        }
        // Both scans stopped on elements on the wrong side, so they are swapped and both indices
        // step inward. Elements equal to the pivot are swapped too, so equal Ys can change order.
        if(i<=j)
        {
          tmp=(Sprite)list.get(i);
          list.set(i,list.get(j));
          list.set(j,tmp);
          i++;
          j--;
        }
      }
      while(i<=j);
      // Sorts the right part recursively, then reuses the loop for the left part.
      if(i<end)
      {
        sortByY(list,i,end);
      }
      // When j<=start the left part has at most one element and needs no sorting.
      if(j<=start)
      {
        return;
      }
      end=j;
    }
  }
  /* 计算目标位置是否可放置防御塔 */
  private void checkPlacement(int col,int row)
  {
    // Clearing highlighted marks the spot as not placeable. Tower y below 80 or within 78 px of
    // the map bottom is rejected first.
    if(placing.y<80||placing.y>mapHeightPx-78)
    {
      placing.highlighted=false;
      return;
    }
    // A cell without a base tile (negative code) cannot take a tower.
    if(TileSet.instance.baseCode(TileSet.instance.grid[row][col])<0)
    {
      placing.highlighted=false;
      return;
    }
    // A cell with an overlay or decor code is blocked.
    if(TileSet.instance.overlayCode(TileSet.instance.grid[row][col])>=0)
    {
      placing.highlighted=false;
      return;
    }
    if(TileSet.instance.decorCode(TileSet.instance.grid[row][col])>=0)
    {
      placing.highlighted=false;
      return;
    }
    // tileKey is kept for onTouch, which adds it to CurlConfig.occupiedTiles when the tower is placed.
    tileKey=new GridPoint(col,row);
    // A cell already holding a placed tower is blocked. tileKey is assigned before this test, so
    // it holds this cell even when the cell is rejected.
    if(CurlConfig.occupiedTiles.contains(tileKey))
    {
      placing.highlighted=false;
    }
  }
  /**
   * Cell of the last placement check. onTouch clears it after every release in placement mode.
   */
  private GridPoint tileKey;
  /* 推进到下一个怪物 */
  private void advanceEntry()
  {
    // Moves to the next unit entry and restarts its spawn count. When a group or wave runs out, it
    // rolls into the next group or wave.
    unitIndex++;
    spawnCount=0;
    if(unitIndex>=GameData.levels[level][waveIndex][groupIndex].length)
    {
      unitIndex=0;
      groupIndex++;
      // Counts one group advance on the battle scene.
      MainActivity.instance.battleScene.waveCount++;
      if(groupIndex>=GameData.levels[level][waveIndex].length)
      {
        waveIndex++;
        // A new wave starts at its first group; the wave is read only after the bound check below.
        groupIndex=0;
        // Here waveIndex wraps to 0 in both branches. With RuntimeFlags.waveLimit set, battleState
        // 3 then stops further spawning.
        if(waveIndex>=GameData.levels[level].length)
        {
          waveIndex=0;
          if(RuntimeFlags.waveLimit)
          {
            CurlConfig.battleState=3;
          }
        }
      }
    }
  }
  /* 初始化网格可视区域计算 */
  private void initGrid()
  {
    // Reads grid[0], so the loaded grid must have at least one row.
    mapCols=TileSet.instance.grid[0].length;
    mapRows=TileSet.instance.grid.length;
    // Example: 12 columns and 9 rows give 858 by 702 px.
    mapWidthPx=mapCols*tileSize-tileSize;
    mapHeightPx=mapRows*tileSize;
    // New per-cell animation arrays start at frame 0 and variant 0.
    topFrameIndex=new int[mapRows][mapCols];
    sideVariant=new int[mapRows][mapCols];
    sideFrameIndex=new int[mapRows][mapCols];
    // Rounds up so a partly visible last column or row is still counted.
    viewCols=800/tileSize;
    if(800%tileSize!=0)
    {
      viewCols++;
    }
    viewRows=480/tileSize;
    if(480%tileSize!=0)
    {
      viewRows++;
    }
  }
  /* 更新游戏状态 */
  public final void update()
  {
    // Runs once per frame in this order: camera stepping, visible-window update, then spawning and
    // draw-list rebuild while battleState is 0 or 3.
    int targetDist;
    int[] steps;
    /* 摄像机分级步进逼近目标位置 */
    if(cameraSnap)
    {
      // A snap jumps straight to the target and forces both windows to recompute.
      cameraSnap=false;
      camX=targetCamX;
      camY=targetCamY;
      recalcCols=true;
      recalcRows=true;
    }
    // Each call steps the camera toward the target by at most the gap, so it never overshoots.
    // From 0 toward 100 with slowSteps it goes 20, 40, 60, 80, 85, 90, 95, 98, 99, 100.
    if(targetCamX>camX)/* 向右 */
    {
      targetDist=targetCamX-camX;
      steps=slowSteps;
      if(fastScroll)
      {
        steps=fastSteps;
      }
      if(targetDist>steps[0])
      {
        camX+=steps[0];
      }
      else if(targetDist>steps[1])
      {
        camX+=steps[1];
      }
      else if(targetDist>steps[2])
      {
        camX+=steps[2];
      }
      else
      {
        camX+=steps[3];
      }
      // Any horizontal move invalidates the column window.
      recalcCols=true;
    }
    else if(targetCamX<camX)/* 向左 */
    {
      steps=slowSteps;
      if(fastScroll)
      {
        steps=fastSteps;
      }
      targetDist=camX-targetCamX;
      if(targetDist>steps[0])
      {
        camX-=steps[0];
      }
      else if(targetDist>steps[1])
      {
        camX-=steps[1];
      }
      else if(targetDist>steps[2])
      {
        camX-=steps[2];
      }
      else
      {
        camX-=steps[3];
      }
      recalcCols=true;
    }
    // Vertical movement uses the same step tables and invalidates the row window.
    if(targetCamY>camY)/* 向下 */
    {
      targetDist=targetCamY-camY;
      steps=slowSteps;
      if(fastScroll)
      {
        steps=fastSteps;
      }
      if(targetDist>steps[0])
      {
        camY+=steps[0];
      }
      else if(targetDist>steps[1])
      {
        camY+=steps[1];
      }
      else if(targetDist>steps[2])
      {
        camY+=steps[2];
      }
      else
      {
        camY+=steps[3];
      }
      recalcRows=true;
    }
    else if(targetCamY<camY)/* 向上 */
    {
      targetDist=camY-targetCamY;
      steps=slowSteps;
      if(fastScroll)
      {
        steps=fastSteps;
      }
      if(targetDist>steps[0])
      {
        camY-=steps[0];
      }
      else if(targetDist>steps[1])
      {
        camY-=steps[1];
      }
      else if(targetDist>steps[2])
      {
        camY-=steps[2];
      }
      else
      {
        camY-=steps[3];
      }
      recalcRows=true;
    }
    /* 根据摄像机位置重新计算可见瓦片列范围 */
    if(recalcCols)
    {
      recalcCols=false;
      // Example: camX 400 gives firstCol 5. With 3 margin columns the window starts at 2 with span
      // 14. If 2+14+3 < mapCols, 3 more are added, giving columns 2 to 18.
      firstCol=camX/tileSize;
      colSpan=viewCols;
      if(firstCol-margin>=0)
      {
        colSpan+=margin;
        firstCol-=margin;
      }
      else
      {
        // Near the left edge the window starts at 0 and the span grows by the columns skipped, so
        // its end stays where it would have been.
        colSpan+=firstCol;
        firstCol=0;
      }
      if(firstCol+colSpan+margin<mapCols)
      {
        colSpan+=margin;
      }
      else
      {
        // Near the right edge this makes firstCol+colSpan equal mapCols, which keeps draw's grid
        // access in bounds.
        colSpan+=margin-(firstCol+colSpan+margin-mapCols);
      }
    }
    /* 根据摄像机位置重新计算可见瓦片行范围 */
    if(recalcRows)
    {
      recalcRows=false;
      // Rows follow the same margin and clamping rules as columns, bounded by mapRows.
      firstRow=camY/tileSize;
      rowSpan=viewRows;
      if(firstRow-margin>=0)
      {
        rowSpan+=margin;
        firstRow-=margin;
      }
      else
      {
        rowSpan+=firstRow;
        firstRow=0;
      }
      if(firstRow+rowSpan+margin<mapRows)
      {
        rowSpan+=margin;
      }
      else
      {
        rowSpan+=margin-(firstRow+rowSpan+margin-mapRows);
      }
    }
    // Only battleState 0 and 3 spawn and rebuild drawables. In other states draw keeps using the
    // last list.
    switch(CurlConfig.battleState)
    {
      case 0:
      case 3:
        // Cleared here and refilled below with squad members, enemies, towers and markers.
        drawables.clear();
        /* 怪物生成控制 */
        boolean spawnReady=false;
        // With GameState.active false nothing spawns, but the phase logic and the draw list still
        // run.
        if(GameState.active)
        {
          // lastSpawned is released once it reaches state 8 or the field is empty, so a finished
          // monster never blocks the next spawn.
          if(lastSpawned!=null)
          {
            switch(lastSpawned.mode)
            {
              case 8:
                lastSpawned=null;
                break;
            }
            switch(enemies.size())
            {
              case 0:
                lastSpawned=null;
                break;
            }
          }
          switch(CurlConfig.battleState)
          {
            // In state 3 nothing spawns. Once the field is clear, battleState moves to 1.
            case 3:
              switch(enemies.size())
              {/* 场上怪物清空后切换到状态1 */
                case 0:
                  CurlConfig.battleState=1;
                  break;
              }
              spawnReady=false;
              break;
            default:
              // Spawning waits while the last spawned monster is on the field and not
              // isAwayFromSpawn. It proceeds at once when the field is empty.
              spawnReady=lastSpawned==null?true:enemies.size()<=0?true:lastSpawned.isAwayFromSpawn();
              break;
          }
        }
        if(spawnReady)/* 上一只怪物就绪后才生成下一只 */
        {
          // While fewer than count monsters have spawned, one more is created per ready frame.
          // Example: {5, t, 0} spawns five monsters of argument t, then moves to the next entry.
          if(spawnCount<GameData.levels[level][waveIndex][groupIndex][unitIndex][0])
          {
            lastSpawned=new Monster(GameData.levels[level][waveIndex][groupIndex][unitIndex][1]);
            enemies.add(lastSpawned);
            spawnCount++;
            stallCount=0;
            lastSpawnTime=GameApp.now();
          }
          else if(spawnCount==GameData.levels[level][waveIndex][groupIndex][unitIndex][0])
          {
            switch(GameData.levels[level][waveIndex][groupIndex][unitIndex][2])
            {
              case -1:/* 直接进入下一组 */
                // -1 skips any remaining entries of the group and starts the next group at its
                // first entry.
                unitIndex=0;
                spawnCount=0;
                groupIndex++;
                // battleScene.waveCount goes up by one for every group advance, here and in
                // advanceEntry.
                MainActivity.instance.battleScene.waveCount++;
                if(groupIndex>=GameData.levels[level][waveIndex].length)
                {
                  waveIndex++;
                  groupIndex=0;
                  // Past the last wave, with RuntimeFlags.waveLimit on, the indices stay on the last group and
                  // battleState 3 stops spawning. Otherwise the level wraps to wave 0.
                  if(waveIndex>=GameData.levels[level].length)
                  {
                    if(RuntimeFlags.waveLimit)
                    {
                      waveIndex=GameData.levels[level].length-1;
                      groupIndex=GameData.levels[level][waveIndex].length-1;
                      CurlConfig.battleState=3;
                    }
                    else
                    {
                      waveIndex=0;
                      groupIndex=0;
                    }
                  }
                }
                break;
              case 0:/* 直接推进到下一个怪物 */
                advanceEntry();
                break;
              // A positive n waits. Each second without a spawn adds to stallCount, and advancing
              // is held while 2 or more monsters are on the field and stallCount is n or less.
              // With n = 3 the entry advances at the fourth check, unless the field drops below
              // two sooner.
              default:/* 每秒计数一次，场上怪物少于2只或计数超过设定值时推进 */
                if(GameApp.now()-lastSpawnTime>1000)
                {
                  stallCount++;
                  if(enemies.size()>=2&&stallCount<=GameData.levels[level][waveIndex][groupIndex][unitIndex][2])
                  {
                    // Restarts the one-second timer so stallCount grows at most once per second.
                    lastSpawnTime=GameApp.now();
                    break;
                  }
                  advanceEntry();
                  lastSpawnTime=GameApp.now();
                }
                break;
            }
          }
        }
        /* 游戏逻辑阶段 */
        switch(phase)
        {
          case 0:
          case 4:
            phase=1;
            enemySnapshot.clear();
            towerSnapshot.clear();
            hunterSnapshot.clear();
            // The snapshots copy list references, so they hold the same sprite objects.
            enemySnapshot.addAll(enemies);
            towerSnapshot.addAll(towers);
            Iterator itW;
            itW=squads.iterator();
            while(itW.hasNext())
            {
              Unit u;
              u=(Unit)itW.next();
              // An empty Unit is dropped only in state 8. Empty units in other states stay in
              // squads.
              switch(u.members.size())
              {
                case 0:
                  switch(u.state)
                  {/* 移除已清空的组 */
                    case 8:
                      itW.remove();
                      break;
                  }
                  break;
                default:
                  // hunterSnapshot holds the members of every non-empty Unit, and tick casts each one to
                  // Hunter.
                  hunterSnapshot.addAll(u.members);
                  drawables.addAll(u.members);
                  break;
              }
            }
            phase=2;
            break;
          default:
            // Same pruning as above, without refreshing snapshots.
            itW=squads.iterator();
            while(itW.hasNext())
            {
              Unit u;
              u=(Unit)itW.next();
              switch(u.members.size())
              {
                case 0:
                  switch(u.state)
                  {/* 移除已清空的组 */
                    case 8:
                      itW.remove();
                      break;
                  }
                  break;
                default:
                  drawables.addAll(u.members);
                  break;
              }
            }
            break;
        }
        // The tower being placed is not in this list. draw renders it after all other sprites.
        drawables.addAll(enemies);
        drawables.addAll(towers);
        drawables.addAll(markers);
        if(drawables.size()>0)
        {
          // Ascending Y means sprites lower on screen draw later and overlap those above them.
          sortByY(drawables,0,drawables.size()-1);
        }
        break;
      default:
        break;
    }
  }
  /**
   * Sets the base life count that draw decrements when monsters reach the end.
   */
  public final void setLives(int value)
  {
    lives=value;
  }
  /**
   * Clamps the requested target and leaves the actual move to update's stepping.
   */
  public final void scrollTo(int x,int y)
  {
    cameraSnap=false;
    // A map no wider than 800 px is centered by a negative target: a width of 700 gives -(100)/2 =
    // -50.
    if(800>=mapWidthPx)
    {
      targetCamX=-(800-mapWidthPx)/2;
    }
    else
    {
      // The horizontal lower bound is minCamX, not 0. Example: for a width of 1500, x=1000 is
      // clamped to 700.
      if(x<minCamX)
      {
        targetCamX=minCamX;
      }
      else if(x>mapWidthPx-800)
      {
        targetCamX=mapWidthPx-800;
      }
      else
      {
        targetCamX=x;
      }
    }
    // Vertically the bounds are 0 and mapHeightPx-480, with centering when the map is 480 px or
    // shorter.
    if(480>=mapHeightPx)
    {
      targetCamY=-(480-mapHeightPx)/2;
    }
    else
    {
      if(y<0)
      {
        targetCamY=0;
      }
      else if(y>mapHeightPx-480)
      {
        targetCamY=mapHeightPx-480;
      }
      else
      {
        targetCamY=y;
      }
    }
  }
  /**
   * Lowest horizontal target scrollTo allows when the map is wider than the screen.
   */
  public int minCamX=78;
  /* 渲染：地面瓦片 → 动画层 → 精灵 → 待放置的塔 → 选中塔的界面 */
  public final void draw(Canvas canvas,Paint paint,int sx,int sy)
  {
    // Draw order: base tiles, then overlay and decor animation per row, then the placement check,
    // the sorted sprites, tower bullets, the tower being placed and finally the selected tower's
    // UI.
    drawOffsetX=sx;
    drawOffsetY=sy;
    int i;
    int j;
    for(i=firstRow;i<firstRow+rowSpan;i++)
    {
      for(j=firstCol;j<firstCol+colSpan;j++)
      {
        tileType=TileSet.instance.baseCode(TileSet.instance.grid[i][j]);
        if(tileType>=0)
        {
          // Screen position is offset + tileCenter + tileSize*col - camX. Col 3 with camX 100 and
          // offset 0 gives 39+234-100 = 173. The second tileInfo value is passed to drawImage
          // unchanged.
          GameApp.renderer.drawImage(canvas,paint,TileSet.instance.images[TileSet.instance.tileInfo[TileSet.instance.tileIndex[tileType]][0]],drawOffsetX+tileCenter+tileSize*j-camX,drawOffsetY+tileCenter+tileSize*i-camY,TileSet.instance.tileInfo[TileSet.instance.tileIndex[tileType]][1]);
        }
      }
    }
    // highlighted is set every frame and checkPlacement then may clear it, so placement is
    // re-evaluated each frame from the tower's current cell.
    if(placing!=null)
    {
      placing.highlighted=true;
    }
    for(i=firstRow;i<firstRow+rowSpan;i++)
    {
      for(j=firstCol;j<firstCol+colSpan;j++)
      {
        tileType=TileSet.instance.overlayCode(TileSet.instance.grid[i][j]);
        if(tileType>=0)
        {
          drawFrames=TileSet.instance.overlayFrames[tileType];
          frameIdx=topFrameIndex[i][j];
          // Every triple of the current frame is drawn at the cell centre plus its x and y
          // offsets.
          for(int k=0;k<drawFrames[frameIdx].length;k+=3)
          {
            GameApp.renderer.drawImage(canvas,paint,TileSet.instance.images[TileSet.instance.tileInfo[drawFrames[frameIdx][k]][0]],tileCenter+tileSize*j-camX+drawFrames[frameIdx][k+1]+drawOffsetX,tileCenter+tileSize*i-camY+drawFrames[frameIdx][k+2]+drawOffsetY,TileSet.instance.tileInfo[drawFrames[frameIdx][k]][1]);
          }
          // Counters advance only on animTick and only for cells inside the window, so off-screen
          // cells hold their frame.
          if(animTick)
          {
            topFrameIndex[i][j]++;
            if(topFrameIndex[i][j]>=drawFrames.length)
            {
              topFrameIndex[i][j]=0;
            }
          }
        }
      }
      // Decor for a row is drawn right after that row's overlays, before the next row's overlays.
      for(j=firstCol;j<firstCol+colSpan;j++)
      {
        tileType=TileSet.instance.decorCode(TileSet.instance.grid[i][j]);
        if(tileType>=0)
        {
          sideFrames=TileSet.instance.decorFrames[tileType];
          sideFrame=sideVariant[i][j];
          frameIdx=sideFrameIndex[i][j];
          for(int k=0;k<sideFrames[sideFrame][frameIdx].length;k+=3)
          {
            GameApp.renderer.drawImage(canvas,paint,TileSet.instance.images[TileSet.instance.tileInfo[sideFrames[sideFrame][frameIdx][k]][0]],tileCenter+tileSize*j-camX+sideFrames[sideFrame][frameIdx][k+1]+drawOffsetX,tileCenter+tileSize*i-camY+sideFrames[sideFrame][frameIdx][k+2]+drawOffsetY,TileSet.instance.tileInfo[sideFrames[sideFrame][frameIdx][k]][1]);
          }
          if(animTick)
          {
            sideFrameIndex[i][j]++;
            // Wraps at the frame count of the cell's own variant.
            if(sideFrameIndex[i][j]>=sideFrames[sideFrame].length)
            {
              sideFrameIndex[i][j]=0;
            }
          }
        }
      }
    }
    // The cell comes from the tower's pixel position: x 200 and y 170 give column 2, row 2. tileX
    // and tileY are kept for the recheck on release.
    if(placing!=null&&placing.highlighted)
    {
      tileX=placing.x/tileSize;
      tileY=placing.y/tileSize;
      checkPlacement(tileX,tileY);
    }
    Iterator itD=drawables.iterator();
    int mX;
    int mY;
    int mType;
    while(itD.hasNext())
    {
      mX=0;
      mY=0;
      mType=0;
      Sprite s=(Sprite)itD.next();
      // Sprites are updated and moved to camX-relative screen coordinates only in speedMode 4. In
      // other modes they keep their last position and mType stays 0, so nothing is removed.
      switch(GameState.speedMode)
      {
        case 4:
          s.update();
          if(s instanceof Monster)
          {
            mX=((Monster)s).posX;
            mY=((Monster)s).posY;
            mType=((Monster)s).mode;
          }
          else if(s instanceof BaseTower)
          {
            mX=((BaseTower)s).x;
            mY=((BaseTower)s).y;
            mType=((BaseTower)s).state;
          }
          else if(s instanceof Hunter)
          {
            mX=((Hunter)s).posX;
            mY=((Hunter)s).posY;
            mType=((Hunter)s).state;
          }
          else if(s instanceof Marker)
          {
            mX=((Marker)s).anchorX;
            mY=((Marker)s).anchorY;
            mType=((Marker)s).state;
          }
          s.left=mX-camX;
          s.top=mY-camY;
          break;
      }
      // Draws only sprites whose left is from -50 to 850 and top from -10 to 550, around the 800
      // by 480 screen.
      if(s.left>=-50&&s.left<=850&&s.top>=-10&&s.top<=550)
      {
        s.draw(canvas,paint);
      }
      // States 8 and 9 remove the sprite from its owning list and, through itD.remove, from
      // drawables.
      switch(mType)
      {
        case 8://STATE_DEAD
        case 9://STATE_REACHED
          if(s instanceof Monster)
          {
            // mX is reused to hold the kill reward, which is added to GameConfig.gold only
            // for state 8.
            mX=((Monster)s).killReward;
            enemies.remove(s);
            switch(mType)
            {
              case 9://STATE_REACHED
                // Each monster that reaches the end costs one life. At zero the count is pinned to
                // 0 and battleState becomes 2.
                lives--;
                // Each monster reaching the end also shakes the battle scene.
                MainActivity.instance.battleScene.startShake(2);
                if(lives<=0)
                {
                  lives=0;
                  CurlConfig.battleState=2;
                }
                break;
              default://STATE_DEAD
                GameConfig.gold+=mX;
                break;
            }
          }
          else if(s instanceof BaseTower)
          {
            towers.remove(s);
          }
          else if(s instanceof Hunter)
          {
            // A dead hunter is removed from every Unit. A Unit in state 8 that becomes empty is
            // dropped at once.
            Iterator itW=squads.iterator();
            while(itW.hasNext())
            {
              Unit u;
              u=(Unit)itW.next();
              u.members.remove(s);
              switch(u.state)
              {
                case 8:
                  switch(u.members.size())
                  {
                    case 0:
                      itW.remove();
                      break;
                  }
                  break;
              }
            }
          }
          else if(s instanceof Marker)
          {
            markers.remove(s);
          }
          itD.remove();
          break;
      }
    }
    // Bullets of every placed tower are drawn after all sprites, without the visibility test.
    itD=towers.iterator();
    while(itD.hasNext())
    {
      ((BaseTower)itD.next()).drawBullets(canvas,paint);
    }
    // The tower being placed is updated and positioned like other sprites, but drawn on top of
    // them.
    if(placing!=null)
    {
      switch(GameState.speedMode)
      {
        case 4:
          placing.update();
          placing.left=placing.x-camX;
          placing.top=placing.y-camY;
          break;
      }
      if(placing.left>=-50&&placing.left<=850&&placing.top>=-10&&placing.top<=550)
      {
        placing.draw(canvas,paint);
      }
    }
    // The selected tower's UI uses a wider visibility box. States 1 to 3 draw its icon and state 5
    // draws its overlay.
    if(selected!=null&&selected.left>=-150&&selected.left<=950&&selected.top>=-150&&selected.top<=630)
    {
      switch(selected.state)
      {
        case 1:
        case 2:
        case 3:
          selected.drawIcon(canvas,paint);
          break;
        case 5:
          selected.drawOverlay(canvas,paint);
          break;
      }
    }
  }
  /* 触摸交互：拖拽滚动 / 放置防御塔 / 选择防御塔 */
  public final void onTouch(Point touch)
  {
    // A non-null touch is a press or drag and null is a release. lastTouch holds the previous
    // point, so a null lastTouch means a new press.
    boolean consumed=false;
    if(selected!=null)
    {
      // A selected tower in state 5 takes every event, including release, and lastTouch is left
      // unchanged.
      switch(selected.state)
      {
        case 5:
          selected.onDrag(touch);
          return;
      }
    }
    if(touch!=null)/* ****** 手指按下 / 拖动 ****** */
    {
      if(lastTouch!=null)
      {
        if(placing==null)
        {/* 没有待放置的塔：拖动地图 */
          // The target moves opposite to the finger: dragging 30 px right lowers targetCamX by 30.
          // The delta is applied to the target, so drags add up even while the camera lags.
          int dx=touch.x-lastTouch.x;
          int dy=touch.y-lastTouch.y;
          scrollTo(targetCamX-dx,targetCamY-dy);
        }
        else
        {
          placing.handleTouch(touch,lastTouch);
        }
      }
      else
      {
        // Start of a press: the camera switches to fast steps and any previous hover is cleared.
        fastScroll=true;
        hovered=null;
        if(selected!=null)/* 有选中塔 → 检测是否点击其图标区域 */
        {
          // A press within 145 (5 + 140) of the selected tower's left/top goes to that tower and skips the
          // search for another tower.
          if(ShareController.isInRange(touch.x,touch.y,5,selected.left,selected.top,140))
          {
            selected.handleTouch(touch,lastTouch);
            consumed=true;
          }
        }
        if(!consumed)/* 查找被按下的塔 */
        {
          // Towers get handleTouch in list order. The first one whose dragging flag is set claims
          // the press and becomes hovered unless it is already selected.
          Iterator itr=towers.iterator();
          while(itr.hasNext())
          {
            BaseTower t=(BaseTower)itr.next();
            t.handleTouch(touch,lastTouch);
            if(t.dragging)
            {
              if(selected==null||!selected.equals(t))
              {
                hovered=t;
              }
              break;
            }
          }
        }
      }
      // Copies the point so later changes to the caller's object do not affect lastTouch.
      lastTouch=new Point(touch.x,touch.y);
    }
    else /* ****** 手指抬起 ****** */
    {
      if(lastTouch!=null)
      {
        if(placing==null)
        {
          boolean clickedIcon=false;
          // On release touch is null, so the icon hit test uses the last pressed point.
          if(selected!=null&&ShareController.isInRange(lastTouch.x,lastTouch.y,5,selected.left,selected.top,140))
          {
            selected.handleTouch(touch,lastTouch);
            clickedIcon=true;
          }
          if(clickedIcon)
          {
            // A release on the selected tower's icon cancels the drag state of any tower that
            // claimed the press.
            if(hovered!=null)
            {
              hovered.dragging=false;
              hovered.dragged=false;
              hovered=null;
            }
          }
          else if(hovered!=null)
          {
            // The hovered tower sees the release. If its dragged flag is set it becomes the
            // selected tower, and the previous selection returns to state 1.
            hovered.handleTouch(touch,lastTouch);
            if(hovered.dragged)
            {
              hovered.dragged=false;
              if(selected!=null)
              {
                selected.setState(1);
              }
              selected=hovered;
            }
            hovered=null;
          }
          else if(selected!=null)
          {
            // A release on empty map deselects the current tower.
            selected.setState(1);
            selected=null;
          }
          // Re-clamps the current target.
          scrollTo(targetCamX,targetCamY);
        }
        else
        {
          // Placement is rechecked on release, but only if draw's last check left the tower
          // highlighted.
          if(placing.highlighted)
          {
            checkPlacement(tileX,tileY);
          }
          placing.handleTouch(touch,lastTouch);
          switch(placing.state)
          {
            // Only state 1 after handleTouch places the tower. It joins towers, its tile enters
            // CurlConfig.occupiedTiles so no later tower can use it, and its cost is taken from
            // GameConfig.gold. In any other state the tower is dropped.
            case 1://PLACED
              SoundManager.instance.playSound(Sounds.CROP);
              towers.add(placing);
              CurlConfig.occupiedTiles.add(tileKey);
              // Cost is read from GameData.towerCosts[tower id][stage][1].
              GameConfig.gold-=GameData.towerCosts[placing.getTowerId()][placing.stage][1];
              break;
          }
          // Placement mode ends after every release, whether or not the tower was placed.
          tileKey=null;
          placing=null;
        }
        // Camera stepping returns to slowSteps after a press is released.
        fastScroll=false;
      }
      lastTouch=null;
    }
  }
  /* 放置模式：设置待放置的防御塔 */
  public final void setPlacing(BaseTower tower)
  {
    // Entering placement mode deselects the current tower, returning it to state 1.
    placing=tower;
    if(selected!=null)
    {
      selected.setState(1);
      selected=null;
    }
  }
  /* 地块动画计时，并让防御塔、单位和特效寻找目标 */
  public final void tick()
  {
    // Runs once per game tick after update. It sets the animation flag draw uses and, in phase 2
    // only, runs one targeting pass over the snapshots.
    animTick=false;
    if(frameTimerOn&&GameApp.now()-lastFlashTime>=frameInterval)
    {
      lastFlashTime=GameApp.now();
      animTick=true;
    }
    switch(phase)
    {
      case 2:
        phase=3;
        if(towerSnapshot.size()>0)
        {
          Iterator itT=towerSnapshot.iterator();
          BaseTower t;
          while(itT.hasNext())
          {
            t=(BaseTower)itT.next();
            // BuildTower, and the low stages of Stage3Shooter and Stage4Shooter, get monsters one
            // at a time while in state 1 or 3, stopping as soon as hasTarget is set. Towers that
            // already have a target are skipped.
            if(t instanceof BuildTower)
            {
              if(!t.hasTarget)
              {
                switch(t.state)
                {
                  case 1:
                  case 3:
                    Iterator itE=enemySnapshot.iterator();
                    while(itE.hasNext())
                    {
                      Monster e=(Monster)itE.next();
                      t.onTargetsFound(e);
                      if(t.hasTarget)
                      {
                        break;
                      }
                    }
                    break;
                }
              }
            }
            else if(t instanceof ShooterTower)
            {
              // ShooterTower in states 1 to 3 gets the whole snapshot.
              switch(t.state)
              {
                case 1:
                case 2:
                case 3:
                  ((ShooterTower)t).onTargetsFound(enemySnapshot);
                  break;
              }
            }
            else if(t instanceof Stage3Shooter)
            {
              // Stage3Shooter uses single-target search in stages 0 to 3 and the whole list from
              // stage 4 up. Stage4Shooter switches after stage 2.
              switch(((Stage3Shooter)t).stage)
              {
                case 0:
                case 1:
                case 2:
                case 3:
                  if(!t.hasTarget)
                  {
                    switch(t.state)
                    {
                      case 1:
                      case 3:
                        Iterator itE=enemySnapshot.iterator();
                        while(itE.hasNext())
                        {
                          Monster e=(Monster)itE.next();
                          t.onTargetsFound(e);
                          if(t.hasTarget)
                          {
                            break;
                          }
                        }
                        break;
                    }
                  }
                  break;
                default:
                  switch(t.state)
                  {
                    case 1:
                    case 2:
                    case 3:
                      ((Stage3Shooter)t).onTargetsFound(enemySnapshot);
                      break;
                  }
              }
            }
            else if(t instanceof Stage4Shooter)
            {
              switch(((Stage4Shooter)t).stage)
              {
                case 0:
                case 1:
                case 2:
                  if(!t.hasTarget)
                  {
                    switch(t.state)
                    {
                      case 1:
                      case 3:
                        Iterator itE=enemySnapshot.iterator();
                        while(itE.hasNext())
                        {
                          Monster e=(Monster)itE.next();
                          t.onTargetsFound(e);
                          if(t.hasTarget)
                          {
                            break;
                          }
                        }
                        break;
                    }
                  }
                  break;
                default:
                  switch(t.state)
                  {
                    case 1:
                    case 2:
                    case 3:
                      ((Stage4Shooter)t).onTargetsFound(enemySnapshot);
                      break;
                  }
              }
            }
          }
        }
        // Every hunter in the snapshot searches the same enemy snapshot.
        if(hunterSnapshot.size()>0)
        {
          Hunter h;
          Iterator itF=hunterSnapshot.iterator();
          while(itF.hasNext())
          {
            h=(Hunter)itF.next();
            h.findTarget(enemySnapshot);
          }
        }
        // The battle scene's effect applies hits only while its state is 1.
        if(MainActivity.instance.battleScene.effect!=null)
        {
          switch(MainActivity.instance.battleScene.effect.getState())
          {
            case 1:
              MainActivity.instance.battleScene.effect.applyHits(enemySnapshot);
              break;
          }
        }
        // Phase 4 lets the next update take fresh snapshots.
        phase=4;
        break;
    }
  }
  public final void loadLevel(int levelId)
  {
    // reset runs first and clears occupied tiles and all lists. initGrid must follow TileSet.load
    // because it sizes everything from the new grid.
    reset();
    level=levelId;
    TileSet.instance.load(levelId);
    initGrid();
  }
  public final int getCamX(){return camX;}
  public final int getCamY(){return camY;}
  public final int getLives(){return lives;}
  public final int getGroupIndex(){return groupIndex;}
  public final void release()
  {
    // Releases the tile data, then clears this controller.
    TileSet.instance.release();
    reset();
  }
  public final void reload()
  {
    // Rebuilds the per-cell arrays from the already loaded grid without changing level.
    reset();
    initGrid();
  }
  /* 清除所有游戏元素（地图 / 怪物 / 防御塔 / 波次） */
  public final void reset()
  {
    // Lives, fastScroll, lastTouch, tileKey, stallCount and lastSpawnTime are not touched here.
    // setLives sets lives separately.
    cameraSnap=false;
    camX=0;
    camY=0;
    targetCamX=0;
    targetCamY=0;
    tileCenter=tileSize/2;
    mapCols=0;
    mapRows=0;
    mapWidthPx=0;
    mapHeightPx=0;
    tileType=0;
    drawFrames=null;
    frameIdx=0;
    sideFrames=null;
    sideFrame=0;
    topFrameIndex=null;
    sideVariant=null;
    sideFrameIndex=null;
    frameTimerOn=true;
    frameInterval=200;
    lastFlashTime=0;
    animTick=false;
    margin=3;
    viewCols=0;
    viewRows=0;
    firstCol=0;
    colSpan=0;
    firstRow=0;
    rowSpan=0;
    recalcCols=true;
    recalcRows=true;
    lastSpawned=null;
    enemySnapshot.clear();
    towerSnapshot.clear();
    towers.clear();
    enemies.clear();
    hunterSnapshot.clear();
    markers.clear();
    squads.clear();
    drawables.clear();
    placing=null;
    selected=null;
    hovered=null;
    spawnCount=0;
    waveIndex=0;
    groupIndex=0;
    unitIndex=0;
    phase=0;
    // The shared occupied-tile set is cleared with the map, so a new level starts with every cell
    // free.
    CurlConfig.occupiedTiles.clear();
  }
  public final void cancelSelection()
  {
    // A selected tower in state 3 returns to state 1. In other states it keeps its state, and the
    // selection is cleared either way.
    if(selected!=null)
    {
      switch(selected.state)
      {
        case 3:
          selected.setState(1);
          break;
      }
      selected=null;
    }
  }
}
