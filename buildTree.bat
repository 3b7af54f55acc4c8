:; find . -type f | cut -c3-; exit
@echo off
setlocal enabledelayedexpansion
for /r %%f in (*) do (
    set file=%%f
    echo !file:%cd%\=!
)
